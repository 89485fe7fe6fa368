/*
 * Client-only Forge event subscriber that changes what the player sees and can do while wearing
 * linked FPV goggles. isWearingLinkedGoggles decides whether the first-person hand is hidden.
 * shouldBlockInput decides whether movement input is zeroed and whether eight vanilla HUD overlays
 * are cancelled. Because hand hiding uses the looser test, the hand stays hidden after the drone
 * is destroyed or loses signal, while movement and the HUD come back.
 */
package com.meltanor.client;

import com.meltanor.FPVMod;
import com.meltanor.item.FpvGogglesItem;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hides normal HUD and blocks movement when wearing linked FPV goggles
 */
@Mod.EventBusSubscriber(modid = "meltanor", value = Dist.CLIENT)
public class HudHider {

    public static boolean isWearingLinkedGoggles() {
        Minecraft mc = Minecraft.m_91087_();
        // With no local player there is nothing to check, so the result is false.
        if (mc.f_91074_ == null) return false;

        ItemStack helmet = mc.f_91074_.m_6844_(EquipmentSlot.HEAD);
        return helmet.m_41720_() instanceof FpvGogglesItem && FpvGogglesItem.isLinked(helmet);
    }

    /**
     * Determines if player input should be blocked:
     * - Player is armed (actively controlling a drone), OR
     * - Player is wearing linked goggles with a drone connected AND has signal
     * Does NOT block if destroyed or signal lost
     */
    public static boolean shouldBlockInput() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return false;

        // Always block if armed
        if (FPVMod.isArmed(mc.f_91074_.m_20148_())) {
            return true;
        }

        // Check goggles
        ItemStack helmet = mc.f_91074_.m_6844_(EquipmentSlot.HEAD);
        if (!(helmet.m_41720_() instanceof FpvGogglesItem)) return false;
        if (!FpvGogglesItem.isLinked(helmet)) return false;

        // No drone id, lost signal or destroyed - don't block
        Optional<UUID> linkedId = FpvGogglesItem.getLinkedDroneId(helmet);
        // The drone id could be absent even after isLinked passed; that case also allows movement.
        // A drone that is only falling still blocks input.
        if (linkedId.isEmpty() || FpvStatusChecker.hasNoSignalState(linkedId.get())) {
            return false;
        }

        return true;
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // Don't block if screen is open
        if (mc.f_91080_ != null) return;

        if (shouldBlockInput()) {
            Input input = event.getInput();
            // Overwrites the two float fields and the six boolean fields of the event's Input. The
            // player therefore gets no movement from this update while input is blocked.
            input.f_108567_ = 0.0f;
            input.f_108566_ = 0.0f;
            input.f_108568_ = false;
            input.f_108569_ = false;
            input.f_108570_ = false;
            input.f_108571_ = false;
            input.f_108572_ = false;
            input.f_108573_ = false;
        }
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        if (isWearingLinkedGoggles()) {
            // This uses the goggles-only test rather than shouldBlockInput, so the hand stays
            // hidden even when signal is lost.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderGuiOverlay(RenderGuiOverlayEvent.Pre event) {
        if (!shouldBlockInput()) return;

        NamedGuiOverlay overlay = event.getOverlay();
        // Overlays are compared by identity with each vanilla overlay's type. Only these eight are
        // cancelled, and every other overlay, including mod overlays, still draws.
        if (overlay == VanillaGuiOverlay.HOTBAR.type() ||
                overlay == VanillaGuiOverlay.ITEM_NAME.type() ||
                overlay == VanillaGuiOverlay.EXPERIENCE_BAR.type() ||
                overlay == VanillaGuiOverlay.JUMP_BAR.type() ||
                overlay == VanillaGuiOverlay.FOOD_LEVEL.type() ||
                overlay == VanillaGuiOverlay.PLAYER_HEALTH.type() ||
                overlay == VanillaGuiOverlay.ARMOR_LEVEL.type() ||
                overlay == VanillaGuiOverlay.CROSSHAIR.type()) {
            event.setCanceled(true);
        }
    }
}

package com.meltanor.client;

import com.meltanor.FPVMod;
import com.meltanor.item.FpvGogglesItem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Renders the local player's body in the world while wearing linked FPV goggles
 * without being armed and without a no-signal state.
 */
@Mod.EventBusSubscriber(modid = "meltanor", value = Dist.CLIENT)
public class FpvPlayerBodyRenderer {

    /**
     * True only for the span of the dispatcher call below.
     */
    private static boolean isRenderingPlayer = false;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only render after entities are drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        // Skip while a screen is open.
        if (mc.f_91080_ != null) return;

        // Skip while armed.
        if (FPVMod.isArmed(mc.f_91074_.m_20148_())) return;

        // Try to find linked drone ID from helmet.
        ItemStack helmet = mc.f_91074_.m_6844_(EquipmentSlot.HEAD);
        // Only a goggles item in the head slot counts. Any other item, or an empty slot, skips the
        // draw, as does goggles without a linked drone.
        if (!(helmet.m_41720_() instanceof FpvGogglesItem)) return;

        Optional<UUID> linkedId = FpvGogglesItem.getLinkedDroneId(helmet);
        if (linkedId.isEmpty()) return;

        // Don't render if the linked drone is in the no-signal state.
        if (FpvStatusChecker.hasNoSignalState(linkedId.get())) return;

        // Render the player body at its world position.
        PoseStack poseStack = event.getPoseStack();
        float partialTick = event.getPartialTick();

        // Get camera position for relative rendering.
        Vec3 camPos = event.getCamera().m_90583_();

        // The pose stack at this stage is camera-relative, so the player's world position becomes
        // an offset from the camera.
        double x = mc.f_91074_.m_20185_() - camPos.f_82479_;
        double y = mc.f_91074_.m_20186_() - camPos.f_82480_;
        double z = mc.f_91074_.m_20189_() - camPos.f_82481_;

        // No return follows this point, so the two pose stack calls here and at the end always run
        // as a pair.
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);

        // Render player body using the entity renderer.
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        MultiBufferSource.BufferSource buffer = mc.m_91269_().m_110104_();

        int light = mc.m_91290_().m_114394_(mc.f_91074_, partialTick);

        // Flag the player render while it is in progress.
        isRenderingPlayer = true;
        // The offset is already applied to the pose, so the entity is drawn at 0, 0, 0 with its
        // current yaw.
        dispatcher.m_114384_(
                mc.f_91074_,
                0.0D, 0.0D, 0.0D,
                mc.f_91074_.m_146908_(),
                partialTick,
                poseStack,
                buffer,
                light
        );
        isRenderingPlayer = false;

        buffer.m_109911_();

        poseStack.m_85849_();
    }
}

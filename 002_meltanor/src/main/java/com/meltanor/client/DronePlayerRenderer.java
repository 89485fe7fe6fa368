package com.meltanor.client;

import com.meltanor.FPVMod;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "meltanor", value = Dist.CLIENT)
public class DronePlayerRenderer {

    // Set while the player is being rendered in the inventory, so rendering is never cancelled there
    private static boolean renderingInventory = false;

    /**
     * Callers must reset this to false once the inventory draw ends. While it is true, player
     * rendering is never cancelled.
     */
    public static void setRenderingInventory(boolean value) {
        renderingInventory = value;
    }

    public static boolean isRenderingInventory() {
        return renderingInventory;
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        // Always allow inventory rendering to show the real player
        if (renderingInventory) {
            return;
        }

        Player player = event.getEntity();
        Minecraft mc = Minecraft.m_91087_();

        // Needs a loaded level and a local player.
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;

        UUID playerId = player.m_20148_();
        boolean isLocalPlayer = playerId.equals(mc.f_91074_.m_20148_());

        // The local player is judged by drone state alone. The tracker is consulted only for
        // remote players.
        if (isLocalPlayer) {
            // For the local player, cancel only while a drone is active
            if (FPVMod.getActiveDroneId(playerId).isEmpty()) {
                return;
            }
            // Hide the local player's body while flying.
            event.setCanceled(true);
            return;
        }

        // For other players, only cancel if frozen (in their drone)
        // and not recently exited.
        if (FpvPlayerTracker.isFrozen(playerId) && !FpvPlayerTracker.hasRecentlyExited(playerId)) {
            // They're currently frozen in FPV.
            event.setCanceled(true);
            return;
        }

        // Freshly exited remote players keep the exact exit direction.
        if (FpvPlayerTracker.hasRecentlyExited(playerId)) {
            // hasRecentlyExited can itself drop expired exit data, so a null rotation here means
            // there is nothing to apply.
            float[] rot = FpvPlayerTracker.getExitRotation(playerId);
            if (rot != null) {
                // Current and previous rotation fields all get the exit value, so the interpolated
                // frame has nothing to blend away from.
                player.m_146922_(rot[0]);
                player.m_146926_(rot[1]);
                player.f_19859_ = rot[0]; // Set previous yaw
                player.f_19860_ = rot[1]; // Set prev pitch
                player.m_5616_(rot[0]);
                player.f_20886_ = rot[0];
                player.m_5618_(rot[0]);
                player.f_20884_ = rot[0];
            }
        }
    }
}

package com.meltanor.mixin;

import com.meltanor.FPVMod;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ServerboundAcceptTeleportationPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels server position snaps for the local player while a drone is active.
 */
@Mixin(ClientPacketListener.class)
public class ClientPacketListenerMixin {

    /**
     * Cancel handleMovePlayer for the local player while FPV is active.
     *
     * By cancelling handleMovePlayer we:
     *   1. Send ServerboundAcceptTeleportationPacket back so the server knows we
     *      acknowledged the teleport.
     *   2. Do NOT apply the packet's position, so the client entity stays where it is.
     *
     * This only applies while an FPV session is active (getActiveDroneId present).
     * Normal movement is unaffected.
     */
    @Inject(method = "handleMovePlayer", at = @At("HEAD"), cancellable = true)
    private void meltanor$suppressFpvPositionSnap(ClientboundPlayerPositionPacket packet, CallbackInfo ci) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) {
            return;
        }
        UUID playerId = mc.f_91074_.m_20148_();
        // Outside an FPV session the packet is handled by vanilla as usual.
        if (FPVMod.getActiveDroneId(playerId).isEmpty()) {
            return;
        }

        // Acknowledge the teleport so the server stops retrying.
        mc.f_91074_.f_108617_.m_104955_(
                new ServerboundAcceptTeleportationPacket(packet.m_132825_()));

        // Cancelling at HEAD skips all vanilla handling of the packet, including any rotation it
        // carries.
        ci.cancel();
    }
}

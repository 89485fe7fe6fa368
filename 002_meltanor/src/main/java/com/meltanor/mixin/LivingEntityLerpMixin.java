package com.meltanor.mixin;

import com.meltanor.client.FpvPlayerTracker;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips position and head lerp for remote players that are frozen in FPV.
 * Head lerp is also skipped for players that recently exited FPV.
 * The local player and all other entities lerp normally.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityLerpMixin {

    /**
     * Intercept lerpTo calls. Only skip frozen remote players.
     */
    @Inject(method = "lerpTo(DDDFFIZ)V", at = @At("HEAD"), cancellable = true)
    private void meltanor$skipLerpForFpvPlayer(double x, double y, double z, float yaw, float pitch, int posRotationIncrements, boolean teleport, CallbackInfo ci) {
        // Only RemotePlayer instances are filtered; every other entity lerps normally.
        if ((Object) this instanceof RemotePlayer self) {
            UUID playerId = self.m_20148_();
            Minecraft mc = Minecraft.m_91087_();
            
            // Without f_91073_ the update is left to vanilla.
            if (mc.f_91073_ == null) return;
            
            // Local player — allow normal lerp
            if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(playerId)) {
                return;
            }
            
            // Skip lerp for frozen players
            if (FpvPlayerTracker.isFrozen(playerId)) {
                // Cancelling drops this update entirely; no target is queued to apply later.
                ci.cancel();
            }
            return;
        }
    }

    @Inject(method = "lerpHeadTo(FI)V", at = @At("HEAD"), cancellable = true)
    private void meltanor$skipHeadLerpForFpvPlayer(float yaw, int lerpSteps, CallbackInfo ci) {
        if ((Object) this instanceof RemotePlayer self) {
            UUID playerId = self.m_20148_();
            Minecraft mc = Minecraft.m_91087_();
            
            if (mc.f_91073_ == null) return;
            
            // Local player — allow normal lerp
            if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(playerId)) {
                return;
            }
            
            // Cancel head lerp for frozen players and players that recently exited FPV
            if (FpvPlayerTracker.isFrozen(playerId) || FpvPlayerTracker.hasRecentlyExited(playerId)) {
                ci.cancel();
            }
            return;
        }
    }

}

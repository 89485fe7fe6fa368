package com.meltanor.mixin;

import com.meltanor.client.FpvPlayerTracker;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Holds recently exited remote players at their exit rotation. */
@Mixin(RemotePlayer.class)
public abstract class RemotePlayerLerpMixin {

    /**
     * Re-applies exit rotation after vanilla tick rotation lerp completes.
     */
    @Inject(method = "tick", at = @At("RETURN"))
    private void meltanor$forceExitRotationAfterTick(CallbackInfo ci) {
        // Injected at RETURN so the vanilla rotation lerp in tick has already run and cannot move
        // the rotation away from the exit value this tick.
        RemotePlayer self = (RemotePlayer) (Object) this;
        UUID playerId = self.m_20148_();

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null)
            return;

        // The local player's rotation is driven locally and is never overwritten here.
        if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(playerId))
            return; // Skip local player

        // Only applies during the post-exit grace period
        if (!FpvPlayerTracker.hasRecentlyExited(playerId))
            return;

        // rot[0] is yaw, rot[1] is pitch. With no stored rotation, the values vanilla produced are
        // kept.
        float[] rot = FpvPlayerTracker.getExitRotation(playerId);
        if (rot == null)
            return;

        float yaw = rot[0];
        float pitch = rot[1];

        // Hard-overwrite every rotation field used by EntityRenderer + vanilla lerp.
        self.m_146922_(yaw); // yRot (current)
        self.m_146926_(pitch); // xRot (current)
        // Setting each old value equal to its current value leaves nothing to interpolate between
        // frames, so no partial-tick swing is rendered.
        self.f_19859_ = yaw; // yRotO
        self.f_19860_ = pitch; // xRotO
        self.m_5616_(yaw); // yHeadRot (current)
        self.f_20886_ = yaw; // yHeadRotO
        self.m_5618_(yaw); // yBodyRot (current)
        self.f_20884_ = yaw; // yBodyRotO
    }
}

package com.meltanor.mixin.client;

import com.meltanor.client.fpv.FPVClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Synchronizes the local drone's rotation (current and previous) with {@link FPVClientState}
 * at the start of each frame while in FPV, so no interpolation lag shows on the camera.
 */
@Mixin(GameRenderer.class)
public abstract class FpvCameraSmoothingMixin {

    /**
     * Runs at HEAD of each frame, before the camera reads the entity's rotation.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void meltanor$syncCameraRotationPerFrame(CallbackInfo ci) {
        if (!FPVClientState.active) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        Entity drone = FPVClientState.resolveDrone(mc);
        if (drone == null) {
            return;
        }

        // Setting the previous rotation equal to the current one makes partial-tick interpolation
        // return the same angle, so the view shows no lag between ticks.
        drone.yRotO = FPVClientState.yaw;
        drone.xRotO = FPVClientState.pitch;
        drone.setYRot(FPVClientState.yaw);
        drone.setXRot(FPVClientState.pitch);
    }
}

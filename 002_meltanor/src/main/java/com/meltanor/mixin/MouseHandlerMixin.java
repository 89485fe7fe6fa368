package com.meltanor.mixin;

import com.meltanor.FPVMod;
import com.meltanor.physics.PhysicsState;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures raw mouse motion directly from GLFW before Minecraft's mouse pipeline
 * applies cursor centering, sensitivity conversion, or accumulation filtering.
 *
 * <p>
 * Captured BEFORE vanilla processes: no centering offset, no sensitivity
 * scaling,
 * no frame accumulation.
 */
@Mixin(MouseHandler.class)
public class MouseHandlerMixin {

    @Shadow
    @Final
    private Minecraft f_91503_;

    @Shadow
    private double f_91507_;

    @Shadow
    private double f_91508_;

    @Unique
    private double meltanor$lastXpos = 0;
    @Unique
    private double meltanor$lastYpos = 0;
    @Unique
    private boolean meltanor$hasLastPos = false;

    /**
     * Runs at HEAD and never cancels, so xpos/ypos are still raw GLFW cursor coordinates and
     * vanilla handling runs unchanged afterwards.
     */
    @Inject(method = "onMove", at = @At("HEAD"))
    private void meltanor$captureRawMouseDelta(long windowPointer, double xpos, double ypos, CallbackInfo ci) {
        // Compute raw delta from GLFW cursor position. The last position advances on every event,
        // and the first event gives a delta of 0.
        double dx = meltanor$hasLastPos ? xpos - meltanor$lastXpos : 0;
        double dy = meltanor$hasLastPos ? ypos - meltanor$lastYpos : 0;

        // Update last position
        meltanor$lastXpos = xpos;
        meltanor$lastYpos = ypos;
        meltanor$hasLastPos = true;

        // Without a player there is no id to look up.
        if (f_91503_.f_91074_ == null)
            return;

        UUID playerId = f_91503_.f_91074_.m_20148_();
        PhysicsState physics = FPVMod.getPhysicsState(playerId);

        if (physics != null) {
            // Apply vanilla's sensitivity curve (same formula as MouseHandler)
            double sensitivity = f_91503_.f_91066_.m_231964_().m_231551_() * 0.6 + 0.2;
            // Example: slider 0.5 gives 0.5*0.6+0.2 = 0.5, cubed 0.125, times 8 = 1.0. With the
            // 1.5 factor below, dx=10 becomes yawDelta 15.
            double finalSensitivity = sensitivity * sensitivity * sensitivity * 8.0;

            // Scale: 0.15 degrees per count, ×10 for physics sensitivity
            float yawDelta = (float) (dx * finalSensitivity * 0.15 * 10.0);
            float pitchDelta = (float) (dy * finalSensitivity * 0.15 * 10.0);

            physics.setMouseDeltaYaw(yawDelta);
            physics.setMouseDeltaPitch(pitchDelta);
        }
    }
}

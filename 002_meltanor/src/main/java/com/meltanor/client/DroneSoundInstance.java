package com.meltanor.client;

import com.meltanor.FPVMod;
import com.meltanor.physics.PhysicsState;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * Client-side ticking sound instance that follows the player and adjusts volume/pitch based on throttle.
 */
public class DroneSoundInstance extends AbstractTickableSoundInstance {
    private final LocalPlayer player;

    public DroneSoundInstance(LocalPlayer player) {
        super(SoundEvents.f_11886_,
              SoundSource.PLAYERS,
              SoundInstance.m_235150_());

        this.player = player;
        this.f_119578_ = true; // Loop the sound
        this.f_119579_ = 0; // No delay between loops
        // This is below the 0.15 floor that the first tick applies, so the loop starts quieter
        // than any ticked volume.
        this.f_119573_ = 0.1f; // Start at low volume
    }

    @Override
    public void m_7788_() {
        if (player == null || player.m_213877_() || !FPVMod.isArmed(player.m_20148_()) ||
            BatteryManager.getInstance().isDead() || SignalManager.getInstance().isForcedNoSignal()) {
            // Stop the sound if player is removed, disarms, battery dies, or signal is lost
            this.m_119609_();
            return;
        }

        // Update sound position to follow player.
        this.f_119575_ = player.m_20185_();
        this.f_119576_ = player.m_20186_();
        this.f_119577_ = player.m_20189_();

        // Get current throttle from controller input (-1 to 1), normalize to 0-1
        float throttle = (ControllerReader.getThrottle() + 1f) / 2f;

        // Check if throttle is cut
        PhysicsState physics = FPVMod.getPhysicsState(player.m_20148_());
        // A throttle cut zeroes only the stick part. Movement can still keep the sound loud.
        if (physics != null && physics.isThrottleCut()) {
            throttle = 0f;
        }

        // Also factor in movement speed
        float speed = (float) player.m_20184_().m_82553_();
        // speed * 0.3 can exceed 1, so intensity can too. The clamps below cap it.
        float movementFactor = speed * 0.3f;

        // Calculate final intensity
        float intensity = Math.max(throttle, movementFactor);

        // Scale volume and pitch based on intensity.
        this.f_119573_ = Mth.m_14036_(0.15f + intensity * 0.85f, 0.15f, 1.0f);
        // Intensity 0.5 gives volume 0.575 and pitch 1.1. Intensity 1 or more gives 1.0 and 1.5.
        this.f_119574_ = Mth.m_14036_(0.7f + intensity * 0.8f, 0.7f, 1.5f);
    }
}

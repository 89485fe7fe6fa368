package com.meltanor.entity;

import java.util.Random;

import net.minecraft.world.damagesource.DamageSource;

/**
 * How a lethally hit drone falls: the thrust left, the drag and the spin ranges (deg/s). The
 * ordinal goes on the wire and into NBT ("FallTypeId"), so the order is fixed and DEAD_DROP, the
 * fallback, is first.
 */
public enum FallType {
    /** Motors cut: the drone drops where it is with a slow tumble. */
    DEAD_DROP(0.0f, 1.0f, -30f, 30f, -20f, 20f, -20f, 20f),
    /** Hit from above: it pitches over to upside down (positive pitch rate), then drops. */
    FLIP_AND_DROP(0.3f, 1.0f, -15f, 15f, 360f, 540f, -30f, 30f);

    private final float thrustFactor;
    private final float dragMultiplier;
    private final float minYawRate, maxYawRate;
    private final float minPitchRate, maxPitchRate;
    private final float minRollRate, maxRollRate;

    FallType(float thrustFactor, float dragMultiplier, float minYawRate, float maxYawRate,
             float minPitchRate, float maxPitchRate, float minRollRate, float maxRollRate) {
        this.thrustFactor = thrustFactor;
        this.dragMultiplier = dragMultiplier;
        this.minYawRate = minYawRate;
        this.maxYawRate = maxYawRate;
        this.minPitchRate = minPitchRate;
        this.maxPitchRate = maxPitchRate;
        this.minRollRate = minRollRate;
        this.maxRollRate = maxRollRate;
    }

    /** A hit from above tips the drone over; any other lethal hit cuts its motors. */
    public static FallType determine(DamageSource source, float amount, float droneSpeed, boolean hitFromAbove) {
        return hitFromAbove ? FLIP_AND_DROP : DEAD_DROP;
    }

    /** {yaw, pitch, roll} rates, each inside this type's range. */
    public float[] randomizeAngularVelocity(Random random) {
        return new float[] {
                between(random, minYawRate, maxYawRate),
                between(random, minPitchRate, maxPitchRate),
                between(random, minRollRate, maxRollRate)
        };
    }

    private static float between(Random random, float min, float max) {
        return min + random.nextFloat() * (max - min);
    }

    public float getThrustFactor() { return thrustFactor; }
    public float getDragMultiplier() { return dragMultiplier; }
    public float getMinYawRate() { return minYawRate; }
    public float getMaxYawRate() { return maxYawRate; }
    public float getMinPitchRate() { return minPitchRate; }
    public float getMaxPitchRate() { return maxPitchRate; }
    public float getMinRollRate() { return minRollRate; }
    public float getMaxRollRate() { return maxRollRate; }
}

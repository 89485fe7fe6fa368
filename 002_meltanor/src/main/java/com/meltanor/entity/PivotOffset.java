package com.meltanor.entity;

/**
 * Pivot offset used when rotating the pilot body.
 */
public final class PivotOffset {
    /** Vertical distance, local units, from body origin to the rotation pivot. */
    public static final float PIVOT_Y = 0.21875F;

    private PivotOffset() {}

    /**
     * Rotates the offset {@code (0, PIVOT_Y, 0)} by roll, then {@code -pitch}
     * about X, then yaw about Y, and returns how far it moved.
     *
     * @param yawDeg body yaw in degrees
     * @param pitchDeg body pitch in degrees
     * @param rollDeg body roll in degrees
     * @return a new {@code float[3]} {x, y, z} displacement
     */
    public static float[] compute(float yawDeg, float pitchDeg, float rollDeg) {
        // Pitch is negated here, so the rotation about X uses -pitch. Example: pitch -90, yaw 0,
        // roll 0 turns (0, 0.21875, 0) into (0, 0, 0.21875) and returns (0, -0.21875, 0.21875).
        // With pitch and roll both 0, any yaw returns (0, 0, 0).
        float p = (float) Math.toRadians(-pitchDeg);
        float y = (float) Math.toRadians( yawDeg);
        float r = (float) Math.toRadians(rollDeg);

        float cP = (float) Math.cos(p),  sP = (float) Math.sin(p);
        float cY = (float) Math.cos(y),  sY = (float) Math.sin(y);
        float cR = (float) Math.cos(r),  sR = (float) Math.sin(r);

        // roll applied to (0, PIVOT_Y, 0)
        float v1x = -PIVOT_Y * sR;
        float v1y = PIVOT_Y * cR;
        float v1z = 0.0F;

        // rotX(-pitch) * v1
        float w1x = v1x;
        float w1y = v1y * cP - v1z * sP;
        float w1z = v1y * sP + v1z * cP;

        // rotY(yaw) * w1
        float w2x = w1x * cY + w1z * sY;
        float w2y = w1y;
        float w2z = -w1x * sY + w1z * cY;

        // Displacement from the unrotated offset (0, PIVOT_Y, 0).
        return new float[] { w2x, w2y - PIVOT_Y, w2z };
    }
}

/*
 * Shared constants; DefaultPhysicsCore scales thrust by GRAVITY and places its camera test point
 * with the two camera offsets.
 */
package com.meltanor.physics;

public class PhysicsConstants {
    public static final float GRAVITY = 9.80665f;
    public static final float AIR_DENSITY = 1.225f;
    public static final float TICKS_PER_SECOND = 20.0f;

    public static final float DRONE_WIDTH = 0.55f;
    public static final float DRONE_HEIGHT = 0.28f;

    public static final float CAMERA_FORWARD_OFFSET = 0.30889937f;
    public static final float CAMERA_UP_OFFSET = 0.22122687f;

    private PhysicsConstants() {}
}

/*
 * Converts velocity between per-tick and per-second values at 20 ticks per second.
 * toPhysicsVelocity multiplies the three Vec3 fields f_82479_, f_82480_ and f_82481_ by 20, and
 * toMinecraftVelocity divides x, y and z by 20, so 0.5 per tick corresponds to 10 per second.
 */
package com.meltanor.physics;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class PhysicsUnits {
    public static final float TICKS_PER_SECOND = 20.0f;

    public static Vector3f toPhysicsVelocity(net.minecraft.world.phys.Vec3 minecraftVelocity) {
        return new Vector3f(
            (float) minecraftVelocity.f_82479_ * TICKS_PER_SECOND,
            (float) minecraftVelocity.f_82480_ * TICKS_PER_SECOND,
            (float) minecraftVelocity.f_82481_ * TICKS_PER_SECOND
        );
    }

    public static net.minecraft.world.phys.Vec3 toMinecraftVelocity(Vector3f physicsVelocity) {
        return new net.minecraft.world.phys.Vec3(
            physicsVelocity.x / TICKS_PER_SECOND,
            physicsVelocity.y / TICKS_PER_SECOND,
            physicsVelocity.z / TICKS_PER_SECOND
        );
    }
}

/*
 * Applies a damage reaction to the local player's client-side physics state. The sender packs a
 * FallType ordinal, an impulse vector, three angular rates and the FallType's thrust and drag
 * factors. On receipt, handle maps the ordinal back to a FallType and clamps each rate to that
 * type's bounds. It also caps the impulse length at MAX_IMPULSE_MAGNITUDE, then puts the physics
 * state into falling mode and marks the drone as falling in FpvStatusChecker.
 */
package com.meltanor.network;

import com.meltanor.FPVMod;
import com.meltanor.client.FpvStatusChecker;
import com.meltanor.entity.FallType;
import com.meltanor.physics.PhysicsState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.joml.Vector3f;

/**
 * Server -> Client: Applies angular velocity and impulse to a client-side physics state.
 */
public class DroneDamagePacket {

    private final UUID droneId;
    /**
     * The FallType is sent as its ordinal in one byte, so both sides must list the enum constants
     * in the same order.
     */
    private final byte fallTypeOrdinal;
    private final float impulseX, impulseY, impulseZ;
    private final float yawRate, pitchRate, rollRate;
    private final float thrustFactor;
    private final float dragMultiplier;

    public DroneDamagePacket(UUID droneId, FallType fallType, Vector3f impulse, float[] angularVelocity) {
        this.droneId = droneId;
        this.fallTypeOrdinal = (byte) fallType.ordinal();
        this.impulseX = impulse.x();
        this.impulseY = impulse.y();
        this.impulseZ = impulse.z();
        // angularVelocity must hold at least three values, in the order yaw, pitch, roll.
        this.yawRate = angularVelocity[0];
        this.pitchRate = angularVelocity[1];
        this.rollRate = angularVelocity[2];
        // Thrust and drag are taken from the FallType when the packet is built and then sent as
        // plain floats. The receiver uses these sent values instead of looking them up in its own
        // enum.
        this.thrustFactor = fallType.getThrustFactor();
        this.dragMultiplier = fallType.getDragMultiplier();
    }

    private DroneDamagePacket(UUID droneId, byte fallTypeOrdinal,
                          float impulseX, float impulseY, float impulseZ,
                          float yawRate, float pitchRate, float rollRate,
                          float thrustFactor, float dragMultiplier) {
        this.droneId = droneId;
        this.fallTypeOrdinal = fallTypeOrdinal;
        this.impulseX = impulseX;
        this.impulseY = impulseY;
        this.impulseZ = impulseZ;
        this.yawRate = yawRate;
        this.pitchRate = pitchRate;
        this.rollRate = rollRate;
        this.thrustFactor = thrustFactor;
        this.dragMultiplier = dragMultiplier;
    }

    public static void encode(DroneDamagePacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.droneId);
        buf.writeByte(msg.fallTypeOrdinal);
        buf.writeFloat(msg.impulseX);
        buf.writeFloat(msg.impulseY);
        buf.writeFloat(msg.impulseZ);
        buf.writeFloat(msg.yawRate);
        buf.writeFloat(msg.pitchRate);
        buf.writeFloat(msg.rollRate);
        buf.writeFloat(msg.thrustFactor);
        buf.writeFloat(msg.dragMultiplier);
    }

    public static DroneDamagePacket decode(FriendlyByteBuf buf) {
        return new DroneDamagePacket(
            buf.m_130259_(),
            buf.readByte(),
            buf.readFloat(), buf.readFloat(), buf.readFloat(),
            buf.readFloat(), buf.readFloat(), buf.readFloat(),
            buf.readFloat(), buf.readFloat()
        );
    }

    // Safety cap for total impulse magnitude
    private static final float MAX_IMPULSE_MAGNITUDE = 30f;

    /**
     * All work runs on the queued task; setPacketHandled is called right after queuing it.
     */
    public static void handle(DroneDamagePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            // Get the pilot's physics state
            PhysicsState physicsState = FPVMod.getPhysicsState(mc.f_91074_.m_20148_());
            // The state is looked up by the local player's UUID, not by droneId, so the effect
            // always lands on this client's own physics state.
            if (physicsState == null) return;

            // Clamp fallTypeOrdinal to valid enum range
            FallType[] types = FallType.values();
            byte ordinal = msg.fallTypeOrdinal;
            // Java bytes are signed, so a stored value above 127 reads back negative; either way,
            // any out-of-range ordinal falls back to the first constant. For example, ordinal 9
            // with five constants uses types[0].
            if (ordinal < 0 || ordinal >= types.length) ordinal = 0;
            FallType fallType = types[ordinal];

            // Clamp all angular velocities to FallType limits
            float yaw = clamp(msg.yawRate, fallType.getMinYawRate(), fallType.getMaxYawRate());
            float pitch = clamp(msg.pitchRate, fallType.getMinPitchRate(), fallType.getMaxPitchRate());
            float roll = clamp(msg.rollRate, fallType.getMinRollRate(), fallType.getMaxRollRate());

            // Clamp impulse magnitude
            float ix = msg.impulseX, iy = msg.impulseY, iz = msg.impulseZ;
            // The vector is scaled down, not cut per axis, so its direction is kept. For example,
            // (30, 40, 0) has length 50, the scale is 30/50 = 0.6, and the result is (18, 24, 0).
            float mag = (float) Math.sqrt(ix * ix + iy * iy + iz * iz);
            if (mag > MAX_IMPULSE_MAGNITUDE) {
                float scale = MAX_IMPULSE_MAGNITUDE / mag;
                ix *= scale;
                iy *= scale;
                iz *= scale;
            }

            // Falling mode and the fall parameters are set before the impulse and angular velocity
            // are applied to the same state.
            physicsState.setFalling(true);
            physicsState.setFallingParams(msg.thrustFactor, msg.dragMultiplier);
            physicsState.applyImpulse(new Vector3f(ix, iy, iz));
            physicsState.setAngularVelocity(yaw, pitch, roll);

            // Unlike the physics lookup, the status marker is keyed by the drone's id from the
            // packet.
            FpvStatusChecker.markDroneFalling(msg.droneId);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Returns value bounded to [min, max]; for example, clamp(5, -2, 3) gives 3 and clamp(-4, -2,
     * 3) gives -2.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}

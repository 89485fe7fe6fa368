/*
 * Carries a hit impulse and a rotational kick to a client, where handle limits both before
 * applying them to the PhysicsState that FPVMod holds for the local player. encode writes the id
 * and then six floats, and decode reads them back in the same order, so the two must change
 * together. The handler runs inside enqueueWork and does nothing when there is no local player or
 * no physics state for that player's id.
 */
package com.meltanor.network;

import com.meltanor.FPVMod;
import com.meltanor.physics.PhysicsState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

import org.joml.Vector3f;

/**
 * S2C packet: applies a physics kick (impulse and rotational kick) to the local player's drone physics.
 */
public class DroneHitKickPacket {
    private final java.util.UUID droneId;
    private final float impulseX, impulseY, impulseZ;
    private final float kickYaw, kickPitch, kickRoll;

    // Safeguard: clamp to prevent server from sending extreme values
    private static final float MAX_IMPULSE = 15.0f;
    /**
     * MAX_IMPULSE limits the length of the impulse vector as a whole, while MAX_KICK limits each
     * of yaw, pitch and roll on its own.
     */
    private static final float MAX_KICK   = 600.0f;

    public DroneHitKickPacket(java.util.UUID droneId, Vector3f impulse,
                               float kickYaw, float kickPitch, float kickRoll) {
        this.droneId   = droneId;
        this.impulseX  = impulse.x(); this.impulseY = impulse.y(); this.impulseZ = impulse.z();
        this.kickYaw   = kickYaw;
        this.kickPitch = kickPitch;
        this.kickRoll  = kickRoll;
    }

    /**
     * The order is id, impulse x, y, z, then yaw, pitch, roll; decode passes the first three
     * floats as the Vector3f and the last three as the kicks.
     */
    public static void encode(DroneHitKickPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.droneId);
        buf.writeFloat(msg.impulseX); buf.writeFloat(msg.impulseY); buf.writeFloat(msg.impulseZ);
        buf.writeFloat(msg.kickYaw);  buf.writeFloat(msg.kickPitch); buf.writeFloat(msg.kickRoll);
    }

    public static DroneHitKickPacket decode(FriendlyByteBuf buf) {
        return new DroneHitKickPacket(buf.m_130259_(),
            new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat()),
            buf.readFloat(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(DroneHitKickPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            PhysicsState physicsState = FPVMod.getPhysicsState(mc.f_91074_.m_20148_());
            if (physicsState == null) return;

            // Clamp values for safety
            float ix = msg.impulseX, iy = msg.impulseY, iz = msg.impulseZ;
            // Scaling every component by the same factor keeps the direction: (12, 0, 16) has
            // length 20, above 15, so s is 0.75 and the result is (9, 0, 12), of length 15.
            float mag = (float) Math.sqrt(ix*ix + iy*iy + iz*iz);
            if (mag > MAX_IMPULSE) { float s = MAX_IMPULSE / mag; ix *= s; iy *= s; iz *= s; }
            // Each kick is clamped separately: a yaw of 700 becomes 600 and a roll of -800 becomes
            // -600, while the impulse is left as it was.
            float ky = clamp(msg.kickYaw, -MAX_KICK, MAX_KICK);
            float kp = clamp(msg.kickPitch, -MAX_KICK, MAX_KICK);
            float kr = clamp(msg.kickRoll, -MAX_KICK, MAX_KICK);

            physicsState.applyImpulse(new Vector3f(ix, iy, iz));
            physicsState.applyRotationalKick(ky, kp, kr);
        });
        ctx.get().setPacketHandled(true);
    }

    private static float clamp(float v, float min, float max) { return Math.max(min, Math.min(v, max)); }
}

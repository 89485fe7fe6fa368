/*
 * Applies a server broadcast of one drone's position, yaw, pitch, roll, orientation quaternion,
 * velocity and control flags to the matching client-side DroneEntity. A drone that the local
 * player has armed and owns is skipped. Position is eased over three ticks through the entity's
 * lerp fields, unless the jump exceeds 64 blocks, in which case it snaps. encode and decode share
 * one fixed field order. A packet that arrives before the entity exists on the client is only
 * logged, and its state is dropped.
 */
package com.meltanor.network;

import com.meltanor.FPVMod;
import com.meltanor.entity.DroneEntity;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

import org.joml.Quaternionf;

/**
 * S2C packet for broadcasting drone state to nearby players.
 */
public class DroneStateBroadcastPacket {
    private final UUID droneId;
    private final double x, y, z;
    private final float yaw, pitch, roll;
    private final double vx, vy, vz;
    private final boolean controlled;
    private final boolean motorsArmed;
    // Physics orientation quaternion
    private final float qx, qy, qz, qw;

    /**
     * The quaternion components arrive as x, y, z, w and are later passed to Quaternionf in that
     * same order.
     */
    public DroneStateBroadcastPacket(UUID droneId, double x, double y, double z,
                                      float yaw, float pitch, float roll,
                                      double vx, double vy, double vz,
                                      boolean controlled, boolean motorsArmed,
                                      float qx, float qy, float qz, float qw) {
        this.droneId = droneId;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
        this.vx = vx;
        this.vy = vy;
        this.vz = vz;
        this.controlled = controlled;
        this.motorsArmed = motorsArmed;
        this.qx = qx; this.qy = qy; this.qz = qz; this.qw = qw;
    }

    /**
     * The order is id, three position doubles, three rotation floats, three velocity doubles, two
     * flags, then the quaternion x, y, z, w. decode reads exactly this order, so any change must
     * be made in both methods.
     */
    public static void encode(DroneStateBroadcastPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.droneId);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeFloat(msg.yaw);
        buf.writeFloat(msg.pitch);
        buf.writeFloat(msg.roll);
        buf.writeDouble(msg.vx);
        buf.writeDouble(msg.vy);
        buf.writeDouble(msg.vz);
        buf.writeBoolean(msg.controlled);
        buf.writeBoolean(msg.motorsArmed);
        buf.writeFloat(msg.qx);
        buf.writeFloat(msg.qy);
        buf.writeFloat(msg.qz);
        buf.writeFloat(msg.qw);
    }

    public static DroneStateBroadcastPacket decode(FriendlyByteBuf buf) {
        return new DroneStateBroadcastPacket(
            buf.m_130259_(),
            buf.readDouble(), buf.readDouble(), buf.readDouble(),
            buf.readFloat(), buf.readFloat(), buf.readFloat(),
            buf.readDouble(), buf.readDouble(), buf.readDouble(),
            buf.readBoolean(), buf.readBoolean(),
            buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat()
        );
    }

    public static void handle(DroneStateBroadcastPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            var mc = Minecraft.m_91087_();
            if (mc.f_91073_ == null || mc.f_91074_ == null) return;

            // If the local player is the one controlling this drone, skip —
            // the local client keeps its own state for it.
            boolean localOwnsDrone = FPVMod.isArmed(mc.f_91074_.m_20148_())
                && FPVMod.getActiveDroneId(mc.f_91074_.m_20148_())
                    .map(id -> id.equals(msg.droneId))
                    .orElse(false);
            // Both conditions must hold: an owner whose drone is not armed per FPVMod.isArmed
            // still gets its state written from the broadcast.
            if (localOwnsDrone) return;

            // ── Find the drone entity synced by vanilla entity tracking ──
            // The broadcast state is written into the entity's own lerp fields.
            boolean droneFound = false;
            // This scans every entity in the client level and stops at the first DroneEntity whose
            // id matches.
            for (Entity entity : mc.f_91073_.m_104735_()) {
                if (!(entity instanceof DroneEntity drone)) continue;
                if (!drone.m_20148_().equals(msg.droneId)) continue;
                droneFound = true;

                // ── Position interpolation between broadcasts ──
                double distSq = drone.m_20275_(msg.x, msg.y, msg.z);
                // The squared distance is compared against 64 squared: a drone 50 blocks away
                // (2500) is interpolated, while one 70 blocks away (4900) snaps.
                boolean isTeleport = distSq > 4096.0; // 64 blocks

                // Writing the target into f_19790_, f_19791_ and f_19792_ as well as m_6034_, and
                // zeroing lerpSteps, leaves nothing from an earlier interpolation to carry on
                // after the snap.
                if (isTeleport) {
                    // Range-triggered teleport: snap immediately
                    drone.f_19790_ = msg.x;
                    drone.f_19791_ = msg.y;
                    drone.f_19792_ = msg.z;
                    drone.m_6034_(msg.x, msg.y, msg.z);
                    drone.lerpSteps = 0;
                } else {
                    // Smooth 3-tick interpolation
                    drone.lerpStartX = drone.m_20185_();
                    drone.lerpStartY = drone.m_20186_();
                    drone.lerpStartZ = drone.m_20189_();
                    drone.lerpTargetX = msg.x;
                    drone.lerpTargetY = msg.y;
                    drone.lerpTargetZ = msg.z;
                    drone.lerpSteps = 3;
                }

                // ── Rotation ──
                // Set yaw/pitch and their previous values.
                drone.m_146922_(msg.yaw);
                drone.m_146926_(msg.pitch);
                drone.f_19859_ = drone.m_146908_();
                drone.f_19860_ = drone.m_146909_();
                // Also update body/head rotation for rendering
                drone.f_20884_ = drone.f_20883_;
                drone.f_20883_ = msg.yaw;
                drone.m_5616_(msg.yaw);

                // Roll is custom drone data
                drone.setDroneRoll(msg.roll);

                // Remote physics quaternion
                drone.setRemoteOrientation(new Quaternionf(msg.qx, msg.qy, msg.qz, msg.qw));

                // Velocity
                drone.m_20334_(msg.vx, msg.vy, msg.vz);

                drone.setBeingControlled(msg.controlled);
                drone.setMotorsArmed(msg.motorsArmed);

                // Only the first matching entity is updated.
                break;
            }

            // Nothing is queued for retry, so the drone only picks up state from a broadcast that
            // arrives after it exists on the client.
            if (!droneFound) {
                // Drone not present on the client yet; wait for the vanilla spawn packet.
                FPVMod.LOGGER.debug(
                    "[DroneStateBroadcast] entity {} not found on client; vanilla tracker will spawn it shortly.",
                    msg.droneId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

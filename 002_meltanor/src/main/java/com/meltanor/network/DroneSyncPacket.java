/*
 * Carries one client-reported drone snapshot to the server: position, yaw/pitch/roll, velocity,
 * control and motor flags, an optional owner, throttle and an orientation quaternion. The handler
 * applies it to the DroneEntity with that UUID in the sender's level. encode and decode must keep
 * the same field order, and the owner UUID goes on the wire only after a presence flag that says
 * it is there. On the server thread, handle drops controlled syncs for any drone other than the
 * sender's active one, force-loads the reported chunk when the drone is not found, and skips
 * drones owned by another player. For controlled syncs it also holds the pilot at the drone and
 * relays a DroneStateBroadcastPacket to nearby players in the same level.
 */
package com.meltanor.network;

import com.meltanor.FPVMod;
import com.meltanor.FpvConfig;
import com.meltanor.entity.DroneEntity;
import com.meltanor.entity.PilotBodyEntity;
import com.meltanor.entity.PilotBodyManager;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client -> Server: pilotun drone'u için pozisyon + orientasyon senkronizasyonu.
 */
public class DroneSyncPacket {

    /**
     * Looked up in the sender's level; for a controlled sync it must equal the active drone id
     * that FPVMod holds for the sender.
     */
    private final UUID droneId;
    /**
     * Applied to the drone and stored as its last known position; x and z also choose the chunk to
     * force-load, and a controlled sync moves the pilot here.
     */
    private final double x, y, z;
    private final float yaw, pitch, roll;
    /**
     * Applied as the drone's velocity and copied unchanged into the broadcast.
     */
    private final double vx, vy, vz;
    /**
     * Gates the active-drone check, the owner takeover, the pilot move and the broadcast; when
     * false, the drone's FPV flag is cleared instead.
     */
    private final boolean controlled;
    private final boolean motorsArmed;
    /**
     * Empty when no owner is encoded; encode writes a presence boolean in front of it.
     */
    private final Optional<UUID> ownerUUID;
    /**
     * Passed to setSyncedThrottle; it is not part of the broadcast packet.
     */
    private final float throttle;

    // Quaternion orientation değerleri
    private final float qx, qy, qz, qw;

    /**
     * Maximum allowed distance from player position (in chunks) for
     * force-loading the chunk at the reported drone position.
     */
    private static final int MAX_CHUNK_DISTANCE = 32;

    /**
     * Full constructor; each shorter constructor delegates here, and decode always calls it.
     */
    public DroneSyncPacket(UUID droneId, double x, double y, double z,
                           float yaw, float pitch, float roll,
                           double vx, double vy, double vz, boolean controlled, boolean motorsArmed,
                           Optional<UUID> ownerUUID, float throttle,
                           float qx, float qy, float qz, float qw) {
        this.droneId = droneId;
        this.x = x; this.y = y; this.z = z;
        this.yaw = yaw; this.pitch = pitch; this.roll = roll;
        this.vx = vx; this.vy = vy; this.vz = vz;
        this.controlled = controlled;
        this.motorsArmed = motorsArmed;
        this.ownerUUID = ownerUUID;
        this.throttle = throttle;
        this.qx = qx; this.qy = qy; this.qz = qz; this.qw = qw;
    }

    /**
     * Quaternion defaults to (0, 0, 0, 1), the identity rotation.
     */
    public DroneSyncPacket(UUID droneId, double x, double y, double z,
                           float yaw, float pitch, float roll,
                           double vx, double vy, double vz, boolean controlled, boolean motorsArmed,
                           Optional<UUID> ownerUUID, float throttle) {
        this(droneId, x, y, z, yaw, pitch, roll, vx, vy, vz, controlled, motorsArmed,
                ownerUUID, throttle, 0f, 0f, 0f, 1f);
    }

    /**
     * Also leaves out the owner and throttle, which become Optional.empty() and 0.
     */
    public DroneSyncPacket(UUID droneId, double x, double y, double z,
                           float yaw, float pitch, float roll,
                           double vx, double vy, double vz, boolean controlled, boolean motorsArmed) {
        this(droneId, x, y, z, yaw, pitch, roll, vx, vy, vz, controlled, motorsArmed, Optional.empty(), 0f,
                0f, 0f, 0f, 1f);
    }

    /**
     * Keeps the owner but sets throttle to 0 and the quaternion to identity.
     */
    public DroneSyncPacket(UUID droneId, double x, double y, double z,
                           float yaw, float pitch, float roll,
                           double vx, double vy, double vz, boolean controlled, boolean motorsArmed,
                           Optional<UUID> ownerUUID) {
        this(droneId, x, y, z, yaw, pitch, roll, vx, vy, vz, controlled, motorsArmed, ownerUUID, 0f,
                0f, 0f, 0f, 1f);
    }

    public static void encode(DroneSyncPacket msg, FriendlyByteBuf buf) {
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
        // The presence flag comes first, so decode knows whether a second UUID follows before
        // throttle.
        buf.writeBoolean(msg.ownerUUID.isPresent());
        msg.ownerUUID.ifPresent(buf::m_130077_);
        buf.writeFloat(msg.throttle);
        // Quaternion değerleri
        buf.writeFloat(msg.qx);
        buf.writeFloat(msg.qy);
        buf.writeFloat(msg.qz);
        buf.writeFloat(msg.qw);
    }

    /**
     * Reads in exactly the order encode writes; a change on one side misreads every later field on
     * the other.
     */
    public static DroneSyncPacket decode(FriendlyByteBuf buf) {
        UUID droneId = buf.m_130259_();
        double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
        float yaw = buf.readFloat(), pitch = buf.readFloat(), roll = buf.readFloat();
        double vx = buf.readDouble(), vy = buf.readDouble(), vz = buf.readDouble();
        boolean controlled = buf.readBoolean(), motorsArmed = buf.readBoolean();
        boolean hasOwner = buf.readBoolean();
        Optional<UUID> ownerUUID = hasOwner ? Optional.of(buf.m_130259_()) : Optional.empty();
        float throttle = buf.readFloat();
        float qx = buf.readFloat(), qy = buf.readFloat(), qz = buf.readFloat(), qw = buf.readFloat();
        return new DroneSyncPacket(droneId, x, y, z, yaw, pitch, roll, vx, vy, vz,
                controlled, motorsArmed, ownerUUID, throttle, qx, qy, qz, qw);
    }

    /**
     * The checks and updates run later on the server thread through enqueueWork; each failed check
     * returns from the lambda and leaves the drone untouched.
     */
    public static void handle(DroneSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // A controlled sync carries the player along, so only the drone he flies may send one.
            if (msg.controlled && !msg.droneId.equals(FPVMod.getServerActiveDroneId(player.m_20148_()))) return;

            ServerLevel level = player.m_284548_();
            Entity entity = level.m_8791_(msg.droneId);
            DroneEntity drone = entity instanceof DroneEntity d ? d : null;

            // Drone not in entity list — its chunk may be unloaded, so force-load
            // the chunk at the reported position and look the drone up again.
            if (drone == null) {
                // Floor comes before the cast so that negative coordinates land in the right
                // chunk. For example, x = -0.5 floors to -1, and -1 >> 4 = -1, while a plain cast
                // would give 0 and chunk 0.
                int cx = (int) Math.floor(msg.x) >> 4;
                int cz = (int) Math.floor(msg.z) >> 4;
                int playerChunkX = player.m_20183_().m_123341_() >> 4;
                int playerChunkZ = player.m_20183_().m_123343_() >> 4;
                // Square test per axis: with the player in chunk (10, 10), cx and cz are accepted
                // from -22 to 42.
                if (Math.abs(cx - playerChunkX) > MAX_CHUNK_DISTANCE
                        || Math.abs(cz - playerChunkZ) > MAX_CHUNK_DISTANCE) {
                    return;
                }
                // The ticket is keyed by the drone UUID under the mod id; the last two arguments
                // add the ticket and make the chunk ticking.
                ForgeChunkManager.forceChunk(level, "meltanor", msg.droneId, cx, cz, true, true);

                // The retry may still find nothing; in that case this packet changes nothing and
                // the following sync repeats the attempt.
                Entity retry = level.m_8791_(msg.droneId);
                drone = retry instanceof DroneEntity d ? d : null;
                if (drone == null) {
                    // Still not loaded — the next sync packet tries again.
                    FPVMod.LOGGER.debug("[DroneSync] drone {} not loaded after force-load; will retry next sync.", msg.droneId);
                    return;
                }
            }

            // Sahiplik kontrolü
            if (drone.getOwner().isPresent() && !drone.getOwner().get().equals(player.m_20148_())) {
                // A drone owned by another player is left unchanged; an unowned drone passes and
                // is claimed below when the sync is controlled.
                return;
            }

            // Son bilinen konumu güncelle.
            FPVMod.updateLastKnownDronePosition(msg.droneId, msg.x, msg.z);

            // Values are applied as received: rotation first, then position and velocity.
            drone.m_146922_(msg.yaw);
            drone.m_146926_(msg.pitch);
            drone.setDroneRoll(msg.roll);
            drone.m_5618_(msg.yaw);
            drone.m_6034_(msg.x, msg.y, msg.z);
            drone.m_20334_(msg.vx, msg.vy, msg.vz);
            drone.setBeingControlled(msg.controlled);

            // A controlled sync leaves the FPV flag as EnterFpvPacket set it; only an uncontrolled
            // one clears it.
            if (!msg.controlled) {
                drone.setInFpv(false);
            }
            drone.setMotorsArmed(msg.motorsArmed);
            drone.setSyncedThrottle(msg.throttle);
            if (msg.controlled) {
                player.f_19794_ = true; // noPhysics
                // Kontrol eden oyuncuyu drone'un sahibi yap
                drone.setOwner(player.m_20148_());
                player.m_150110_().f_35935_ = true;
                player.m_150110_().f_35936_ = true;
                player.f_19789_ = 0.0F;
                // Oyuncuyu drone'un konum ve rotasyonuna taşı.
                player.m_19890_(msg.x, msg.y, msg.z, msg.yaw, msg.pitch);
                player.m_146867_();
            }

            // Kontrol sırasında drone durumunu menzildeki diğer oyunculara yayınla:
            // drone'a veya pilotun body'sine yeterince yakın olan observer'lar paketi alır.
            if (msg.controlled) {
                // The range is squared once so the loop compares squared distances; a range of 64
                // gives 4096.
                double fpvRange = FpvConfig.getDroneObserverRange();
                double BROADCAST_RANGE_SQ = fpvRange * fpvRange;

                // Built once and reused for every observer; throttle and owner are not carried.
                var broadcastPkt = new DroneStateBroadcastPacket(
                        msg.droneId, msg.x, msg.y, msg.z,
                        msg.yaw, msg.pitch, msg.roll,
                        msg.vx, msg.vy, msg.vz, msg.controlled, msg.motorsArmed,
                        msg.qx, msg.qy, msg.qz, msg.qw);

                UUID pilotUUID = player.m_20148_();
                // May be null, and then only distance to the drone decides.
                PilotBodyEntity pilotBody = PilotBodyManager.getPilotBody(pilotUUID);

                for (ServerPlayer obs : level.m_6907_()) {
                    // The pilot is skipped because its own client sent this state.
                    if (obs.m_20148_().equals(pilotUUID)) continue;
                    // Drone menzil dışındaysa body'ye olan mesafeyi de hesaba kat.
                    double distSq = obs.m_20275_(msg.x, msg.y, msg.z);
                    // With range 64, an observer at distSq 10000 from the drone but 900 from the
                    // body still receives the packet, because the smaller value is kept.
                    if (distSq > BROADCAST_RANGE_SQ && pilotBody != null) {
                        distSq = Math.min(distSq, obs.m_20238_(pilotBody.m_20182_()));
                    }
                    if (distSq <= BROADCAST_RANGE_SQ) {
                        ModNetwork.CHANNEL.send(
                                PacketDistributor.PLAYER.with(() -> obs),
                                broadcastPkt);
                    }
                }
            }
        });
        // Called outside the queued task, so the packet is marked handled before that work runs.
        ctx.get().setPacketHandled(true);
    }
}

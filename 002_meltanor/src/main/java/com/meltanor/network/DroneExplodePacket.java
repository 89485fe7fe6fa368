package com.meltanor.network;

import com.meltanor.FPVMod;
import com.meltanor.FpvConfig;
import com.meltanor.entity.DroneEntity;
import com.meltanor.entity.IVDamageHelper;
import com.meltanor.entity.ShrapnelExplosion;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-bound request to detonate the sender's active drone. The vehicle id is optional and is
 * sent behind a presence flag.
 */
public class DroneExplodePacket {
    private final UUID droneId;
    private final float explosionPower;
    private final int fragmentCount;
    private final @Nullable UUID vehicleHitId; // non-null when shaped charge hit a vehicle

    /**
     * Leaves the vehicle id null, so the handler skips the shaped-charge damage step.
     */
    public DroneExplodePacket(UUID droneId, float explosionPower, int fragmentCount) {
        this(droneId, explosionPower, fragmentCount, null);
    }

    public DroneExplodePacket(UUID droneId, float explosionPower, int fragmentCount,
                               @Nullable UUID vehicleHitId) {
        this.droneId = droneId;
        this.explosionPower = explosionPower;
        this.fragmentCount = fragmentCount;
        this.vehicleHitId = vehicleHitId;
    }

    public static void encode(DroneExplodePacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.droneId);
        buf.writeFloat(msg.explosionPower);
        buf.m_130130_(msg.fragmentCount);
        // The flag is written before the optional id, and decode reads the id only when the flag
        // is true. Both methods must keep this order.
        boolean hasVehicle = msg.vehicleHitId != null;
        buf.writeBoolean(hasVehicle);
        if (hasVehicle) {
            buf.m_130077_(msg.vehicleHitId);
        }
    }

    public static DroneExplodePacket decode(FriendlyByteBuf buf) {
        UUID droneId = buf.m_130259_();
        float power = buf.readFloat();
        int frags = buf.m_130242_();
        UUID vehicleHitId = buf.readBoolean() ? buf.m_130259_() : null;
        return new DroneExplodePacket(droneId, power, frags, vehicleHitId);
    }

    public static void handle(DroneExplodePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // No sender means the packet did not come from a player, so there is no one to check
            // ownership against.
            if (player == null) return;

            ServerLevel level = player.m_284548_();
            Entity entity = level.m_8791_(msg.droneId);
            if (!(entity instanceof DroneEntity drone)) return;

            // Only owner can explode
            UUID serverDroneId = FPVMod.getServerActiveDroneId(player.m_20148_());
            // The id must match the server's record of the sender's active drone. A mismatch, or
            // no active drone, drops the request.
            if (serverDroneId == null || !serverDroneId.equals(msg.droneId)) return;

            // Blast strength and shard count come from the server config.
            float power = FpvConfig.getKamikazeExplosionPower();
            int fragments = FpvConfig.getShrapnelCount();

            double x = drone.m_20185_();
            double y = drone.m_20186_();
            double z = drone.m_20189_();
            Vec3 pos = new Vec3(x, y, z);

            // Post an explosion detonate event so other handlers can react to the blast.
            // A vanilla Explosion that does not touch blocks is used for the event.
            Explosion ivExplosion = new Explosion(level, null, null, null,
                x, y, z, power, false, Explosion.BlockInteraction.KEEP);
            // Collect nearby entities for the event
            java.util.List<Entity> nearbyEntities = level.m_45933_(
                null,
                new net.minecraft.world.phys.AABB(x, y, z, x, y, z).m_82400_(power * 2.0));
            // Suppress our own explosion handler while the event is posted
            FPVMod.suppressIvTriggeredExplosion(true);
            // The finally resets the flag even if an event handler throws, so later explosions are
            // not left suppressed.
            try {
                MinecraftForge.EVENT_BUS.post(
                    new ExplosionEvent.Detonate(level, ivExplosion, nearbyEntities));
            } finally {
                FPVMod.suppressIvTriggeredExplosion(false);
            }

            // If the shaped charge hit a vehicle, apply concentrated damage.
            if (msg.vehicleHitId != null) {
                Entity vehicleEntity = level.m_8791_(msg.vehicleHitId);
                // The vehicle must still be found, pass m_6084_ and be among the entities near the
                // blast. The fixed 250 damage goes only to entities that IVDamageHelper accepts.
                if (vehicleEntity != null && vehicleEntity.m_6084_()
                        && nearbyEntities.contains(vehicleEntity)) {
                    if (IVDamageHelper.isIVEntity(vehicleEntity)) {
                        float shapedChargeDamage = 250f;
                        IVDamageHelper.dealRawHpDamage(vehicleEntity, shapedChargeDamage);
                    }
                }
            }

            // Shoot shards in all directions (bypass event cancellation)
            ShrapnelExplosion.detonate(level, pos, power, fragments, player, true);

            // Disarm and remove drone
            drone.setBeingControlled(false);
            drone.setMotorsArmed(false);

            FPVMod.onDroneDestroyedServer(msg.droneId);
            drone.releaseChunkLoading();
            drone.m_146870_();

            // Vanilla explosion for block destruction, with TNT entity damage suppressed
            float blockPower = power * FpvConfig.getExplosionBlockPower();
            // Example: power 4 with a block factor of 0.5 gives 2.0. A factor of 0 skips the block
            // blast entirely.
            if (blockPower > 0.01f) {
                FPVMod.suppressVanillaTntEntityDamage(true);
                try {
                    level.m_254849_(null, x, y, z, blockPower, Level.ExplosionInteraction.TNT);
                } finally {
                    FPVMod.suppressVanillaTntEntityDamage(false);
                }
            }

            // Notify the controlling player
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new DroneDestroyedPacket(msg.droneId));
        });
        // The packet is marked handled at once; the queued work runs later on the server thread.
        ctx.get().setPacketHandled(true);
    }
}

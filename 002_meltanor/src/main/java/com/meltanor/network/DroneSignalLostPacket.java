/*
 * Handles a player's report that a drone lost its signal. The server only acts when the sender
 * exists, the id names a DroneEntity in the sender's level, and that id matches the server's
 * active drone for that player. It then puts the drone into a signal-loss fall and either
 * detonates its RPG or drops it as an item.
 */
package com.meltanor.network;

import com.meltanor.FPVMod;
import com.meltanor.entity.DroneEntity;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class DroneSignalLostPacket {
    private final UUID droneId;

    public DroneSignalLostPacket(UUID droneId) {
        this.droneId = droneId;
    }

    public static void encode(DroneSignalLostPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.droneId);
    }

    public static DroneSignalLostPacket decode(FriendlyByteBuf buf) {
        return new DroneSignalLostPacket(buf.m_130259_());
    }

    public static void handle(DroneSignalLostPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            ServerLevel level = player.m_284548_();
            Entity entity = level.m_8791_(msg.droneId);
            if (!(entity instanceof DroneEntity drone)) return;

            // Only owner can trigger signal loss
            UUID serverDroneId = FPVMod.getServerActiveDroneId(player.m_20148_());
            // Because the id must match the sender's active drone, a packet from another player
            // that names this drone is ignored.
            if (serverDroneId == null || !serverDroneId.equals(msg.droneId)) return;

            // Whenever isFalling() is true, the handler stops here, before any flag is set and
            // before detonateRpg or dropAsItem is called.
            if (drone.isFalling()) return;

            // Trigger signal loss fall on server (authoritative)
            drone.setSignalLossFall(true);
            drone.setBeingControlled(false);

            // Exactly one of the two outcomes runs for each accepted packet.
            if (drone.hasRpg()) {
                drone.detonateRpg();
            } else {
                drone.dropAsItem();
            }

            // NOTE: No DroneDestroyedPacket is sent here
        });
        ctx.get().setPacketHandled(true);
    }
}

/*
 * Lets a client apply a DroneConfig to a drone entity on the server. The config travels as an NBT
 * CompoundTag built by DroneConfig.toNbt, next to the entity's int id. On the server, handle
 * resolves the sender's level and the entity by that id, and it applies DroneConfig.fromNbt only
 * when the entity is a DroneEntity within the distance limit.
 */
package com.meltanor.network;

import com.meltanor.client.DroneConfig;
import com.meltanor.entity.DroneEntity;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: Stellt eine DroneConfig auf eine Drohnen-Entity ein.
 */
public class DroneConfigPacket {
    /** Die Screens, die dieses Paket senden, öffnen per Rechtsklick auf die Drohne: der Sender steht höchstens 8 Blöcke entfernt. */
    private static final double MAX_DISTANCE_SQ = 8.0 * 8.0;

    private final int entityId;
    /**
     * Holds the config already turned into NBT, so encode and decode move only the tag and never
     * touch DroneConfig itself.
     */
    private final CompoundTag configData;

    public DroneConfigPacket(int entityId, DroneConfig config) {
        this.entityId = entityId;
        this.configData = config.toNbt();
    }

    private DroneConfigPacket(int entityId, CompoundTag configData) {
        this.entityId = entityId;
        this.configData = configData;
    }

    public static void encode(DroneConfigPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
        buf.m_130079_(msg.configData);
    }

    public static DroneConfigPacket decode(FriendlyByteBuf buf) {
        return new DroneConfigPacket(buf.readInt(), buf.m_130260_());
    }

    public static void handle(DroneConfigPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without a sender there is no level to search, so the packet is dropped.
            if (player == null) return;

            ServerLevel level = player.m_284548_();
            Entity entity = level.m_6815_(msg.entityId);
            // An id that resolves to nothing or to a non-drone fails the instanceof check. A drone
            // whose m_20280_ value to the sender exceeds 64 is also ignored, and in both cases
            // nothing is sent back.
            if (entity instanceof DroneEntity drone && player.m_20280_(drone) <= MAX_DISTANCE_SQ) {
                DroneConfig config = DroneConfig.fromNbt(msg.configData);
                drone.setConfig(config);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

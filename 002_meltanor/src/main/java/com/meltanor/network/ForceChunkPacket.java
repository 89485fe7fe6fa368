package com.meltanor.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.network.NetworkEvent;

public class ForceChunkPacket {

    private final int chunkX;
    private final int chunkZ;
    private final boolean force;

    /**
     * Maximum allowed distance from player position (in chunks).
     * Prevents clients from force-loading arbitrary distant chunks.
     */
    private static final int MAX_CHUNK_DISTANCE = 32;

    public ForceChunkPacket(int chunkX, int chunkZ, boolean force) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.force = force;
    }

    public static void encode(ForceChunkPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.chunkX);
        buf.writeInt(msg.chunkZ);
        buf.writeBoolean(msg.force);
    }

    public static ForceChunkPacket decode(FriendlyByteBuf buf) {
        return new ForceChunkPacket(buf.readInt(), buf.readInt(), buf.readBoolean());
    }

    public static void handle(ForceChunkPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // Validate that the requested chunk is near the player's position.
            // A malicious client could craft ForceChunkPacket with arbitrary chunk
            // coordinates to force-load terrain across the entire world, consuming
            // server memory and CPU.
            int playerChunkX = player.m_20183_().m_123341_() >> 4;
            int playerChunkZ = player.m_20183_().m_123343_() >> 4;
            if (Math.abs(msg.chunkX - playerChunkX) > MAX_CHUNK_DISTANCE
                    || Math.abs(msg.chunkZ - playerChunkZ) > MAX_CHUNK_DISTANCE) {
                return;
            }

            ServerLevel level = player.m_284548_();
            UUID playerId = player.m_20148_();
            // Ticket oyuncuya aittir; chunk ticking olarak yüklenir.
            ForgeChunkManager.forceChunk(level, "meltanor", playerId,
                    msg.chunkX, msg.chunkZ, msg.force, true);
        });
        ctx.get().setPacketHandled(true);
    }
}

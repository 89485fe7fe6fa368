/*
 * Static registry, keyed by player UUID, of the body left behind while a player is in FPV and of
 * the chunk that body keeps loaded. onEnterFPV spawns and records a body and forces its chunk;
 * onExitFPV takes the entry out, returns the player to the body's position and facing, tells
 * nearby clients with teleport and state packets, discards the body and releases the chunk.
 * onPilotBodyDestroyed handles losing the body instead: it disarms, moves the player to where the
 * body was, detaches the drone, removes goggles and kills the player. The two maps have to change
 * together, since releaseChunk only frees a chunk whose coordinates are still stored in
 * forcedChunks.
 */
package com.meltanor.entity;

import com.meltanor.FPVMod;
import com.meltanor.item.FpvGogglesItem;
import com.meltanor.network.FpvStatePacket;
import com.meltanor.network.ModNetwork;
import com.meltanor.network.PlayerTeleportPacket;
import com.meltanor.registry.ModEntities;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PilotBodyManager {

    private static final Map<UUID, PilotBodyEntity> activePilotBodies = new ConcurrentHashMap<>();
    private static final Map<UUID, ChunkPos> forcedChunks = new ConcurrentHashMap<>();

    public static void onEnterFPV(Player player) {
        ServerPlayer serverPlayer = getServerPlayer(player);
        // Returns early when no server player can be found, for example when no server is running
        // or the player is offline.
        if (serverPlayer == null) return;

        UUID playerUUID = serverPlayer.m_20148_();
        // One body per player: entering again while one is recorded does nothing, so no second
        // body or second chunk ticket is created.
        if (activePilotBodies.containsKey(playerUUID)) return;

        ServerLevel level = serverPlayer.m_284548_();
        PilotBodyEntity pilotBody = new PilotBodyEntity(ModEntities.PILOT_BODY.get(), level);

        pilotBody.m_6034_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_());
        pilotBody.setOwner(serverPlayer);
        pilotBody.setSlimModel(isSlimModel(serverPlayer.m_20148_()));

        // The body is added to the level and then recorded; without the map entry its own periodic
        // check would discard it within 100 calls.
        level.m_7967_(pilotBody);

        activePilotBodies.put(playerUUID, pilotBody);

        // Keep the body's chunk loaded while the player is in FPV.
        ChunkPos chunkPos = new ChunkPos(pilotBody.m_20183_());
        // Forge's forceChunk takes mod id, owner, chunk coordinates, then add and ticking flags;
        // releasing later must pass the same mod id, owner and coordinates with add set to false.
        ForgeChunkManager.forceChunk(level, "meltanor", playerUUID,
                chunkPos.f_45578_, chunkPos.f_45579_, true, true);
        // Stored so releaseChunk frees the same chunk even after the body has been discarded.
        forcedChunks.put(playerUUID, chunkPos);
    }

    public static void onExitFPV(Player player) {
        ServerPlayer serverPlayer = getServerPlayer(player);
        if (serverPlayer == null) return;

        UUID playerUUID = serverPlayer.m_20148_();
        PilotBodyEntity pilotBody = activePilotBodies.remove(playerUUID);

        // A body that is missing or no longer alive skips the teleport and packets, but the chunk
        // release below still runs.
        if (pilotBody != null && pilotBody.m_6084_()) {
            // Capture the body's position before discarding it.
            Vec3 pos = pilotBody.m_20182_();
            ServerLevel level = serverPlayer.m_284548_();

            // Load the target chunk before teleporting.
            int chunkX = (int) Math.floor(pos.f_82479_) >> 4;
            int chunkZ = (int) Math.floor(pos.f_82481_) >> 4;
            level.m_6325_(chunkX, chunkZ);

            // Move the player back to the body's position and rotation.
            if (serverPlayer.m_6084_()) {
                float bodyYaw = pilotBody.m_146908_();
                float headPitch = pilotBody.m_146909_();
                serverPlayer.m_19890_(pos.f_82479_, pos.f_82480_, pos.f_82481_, bodyYaw, headPitch);
                serverPlayer.m_146867_();
                serverPlayer.m_5616_(bodyYaw);
                serverPlayer.m_5618_(bodyYaw);
                serverPlayer.f_8906_.m_9774_(pos.f_82479_, pos.f_82480_, pos.f_82481_, bodyYaw, headPitch);
            }

            // Tell nearby clients about the teleport.
            PacketDistributor.TargetPoint tpPoint = new PacketDistributor.TargetPoint(
                    serverPlayer, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1024.0, level.m_46472_());
            ModNetwork.CHANNEL.send(
                    PacketDistributor.NEAR.with(() -> tpPoint),
                    new PlayerTeleportPacket(playerUUID, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                            pilotBody.m_146908_(), pilotBody.m_146909_()));

            // Tell nearby clients that FPV has ended.
            PacketDistributor.TargetPoint statePoint = new PacketDistributor.TargetPoint(
                    serverPlayer, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1024.0, level.m_46472_());
            ModNetwork.CHANNEL.send(
                    PacketDistributor.NEAR.with(() -> statePoint),
                    new FpvStatePacket(playerUUID, false, pilotBody.m_146908_(), pilotBody.m_146909_()));

            // Discarded last, after its position and rotation have been read for both packets.
            pilotBody.m_146870_();
        }

        // Runs whether or not a body was recorded; with no stored chunk, releaseChunk does
        // nothing.
        releaseChunk(serverPlayer.m_284548_(), playerUUID);
    }

    private static void releaseChunk(ServerLevel level, UUID playerUUID) {
        // Removing the entry before releasing makes a repeated call harmless.
        ChunkPos chunkPos = forcedChunks.remove(playerUUID);
        if (chunkPos != null) {
            ForgeChunkManager.forceChunk(level, "meltanor", playerUUID,
                    chunkPos.f_45578_, chunkPos.f_45579_, false, true);
        }
    }

    @Nullable
    private static ServerPlayer getServerPlayer(Player player) {
        // Server-side players pass straight through; anything else is looked up by UUID on the
        // current server and may come back null.
        if (player instanceof ServerPlayer sp) return sp;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null ? server.m_6846_().m_11259_(player.m_20148_()) : null;
    }

    @Nullable
    public static PilotBodyEntity getPilotBody(UUID playerUUID) {
        // PilotBodyEntity compares this result by identity to decide whether to discard itself.
        return activePilotBodies.get(playerUUID);
    }

    public static void onPilotBodyDestroyed(PilotBodyEntity entity) {
        UUID ownerUUID = entity.getOwnerUUID();
        if (ownerUUID == null) return;

        // 1. Capture death position BEFORE any state changes
        Vec3 deathPos = entity.m_20182_();
        float deathYaw = entity.m_146908_();
        float deathPitch = entity.m_146909_();
        DamageSource killingSource = entity.m_21225_();

        // 2. Remove from active tracking
        activePilotBodies.remove(ownerUUID);

        // 3. Disarm
        FPVMod.setArmed(ownerUUID, false);

        // 4. Get the player
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        ServerPlayer serverPlayer = server.m_6846_().m_11259_(ownerUUID);
        if (serverPlayer == null) return;

        // 5a. Re-enable physics
        serverPlayer.f_19794_ = false;

        // 5b. Stop flying; only creative or spectator players may fly
        serverPlayer.m_150110_().f_35935_ = false;
        serverPlayer.m_150110_().f_35936_ = serverPlayer.m_7500_() || serverPlayer.m_5833_();
        serverPlayer.m_6885_();

        ServerLevel level = serverPlayer.m_284548_();

        // 5c. Pre-load the target chunk
        int chunkX = (int) Math.floor(deathPos.f_82479_) >> 4;
        int chunkZ = (int) Math.floor(deathPos.f_82481_) >> 4;
        level.m_6325_(chunkX, chunkZ);

        // 5d. Move the player to the death position.
        serverPlayer.m_19890_(deathPos.f_82479_, deathPos.f_82480_, deathPos.f_82481_, deathYaw, deathPitch);
        serverPlayer.m_146867_();
        serverPlayer.m_5616_(deathYaw);
        serverPlayer.m_5618_(deathYaw);
        serverPlayer.f_8906_.m_9774_(deathPos.f_82479_, deathPos.f_82480_, deathPos.f_82481_, deathYaw, deathPitch);
        serverPlayer.m_9233_();

        // 5e. Tell nearby clients about the teleport and the end of FPV.
        PacketDistributor.TargetPoint tpPoint = new PacketDistributor.TargetPoint(
                serverPlayer, deathPos.f_82479_, deathPos.f_82480_, deathPos.f_82481_, 1024.0, level.m_46472_());
        // Uses the same 1024.0 squared range and excluded player as the packets in onExitFPV.
        ModNetwork.CHANNEL.send(
                PacketDistributor.NEAR.with(() -> tpPoint),
                new PlayerTeleportPacket(ownerUUID, deathPos.f_82479_, deathPos.f_82480_, deathPos.f_82481_,
                        deathYaw, deathPitch));

        PacketDistributor.TargetPoint statePoint = new PacketDistributor.TargetPoint(
                serverPlayer, deathPos.f_82479_, deathPos.f_82480_, deathPos.f_82481_, 1024.0, level.m_46472_());
        ModNetwork.CHANNEL.send(
                PacketDistributor.NEAR.with(() -> statePoint),
                new FpvStatePacket(ownerUUID, false, deathYaw, deathPitch));

        // 6. Detach the drone from the player.
        UUID droneId = FPVMod.getActiveDroneId(ownerUUID).orElse(null);
        FPVMod.removeActiveDrone(ownerUUID);
        serverPlayer.m_6210_();

        if (droneId != null) {
            Entity droneEntity = level.m_8791_(droneId);
            if (droneEntity instanceof DroneEntity drone) {
                drone.setInFpv(false);
                drone.setOwner(null);
                drone.setBeingControlled(false);
                drone.setMotorsArmed(false);
                drone.releaseChunkLoading();
            }
        }

        // 7. Release chunk ticket
        releaseChunk(level, ownerUUID);

        // 8. Take off the FPV goggles; return them to the inventory or drop them.
        ItemStack helmet = serverPlayer.m_6844_(EquipmentSlot.HEAD);
        if (helmet.m_41720_() instanceof FpvGogglesItem) {
            serverPlayer.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
            if (!serverPlayer.m_150109_().m_36054_(helmet)) {
                serverPlayer.m_36176_(helmet, false);
            }
        }

        // 9. Kill the player, then resend the death position two server tasks later.
        if (serverPlayer.m_6084_() && !serverPlayer.m_150110_().f_35934_) {
            if (killingSource != null) {
                serverPlayer.m_6469_(killingSource, Float.MAX_VALUE);
            } else {
                serverPlayer.m_6469_(
                        level.m_269111_().m_269264_(),
                        Float.MAX_VALUE);
            }

            MinecraftServer mcServer = ServerLifecycleHooks.getCurrentServer();
            if (mcServer != null) {
                // Nesting execute means the inner task is queued only once the outer one runs, so
                // the death position is resent two queued tasks later; the player is looked up
                // again by UUID instead of reusing serverPlayer.
                mcServer.execute(() -> mcServer.execute(() -> {
                    ServerPlayer respawnedPlayer = mcServer.m_6846_().m_11259_(ownerUUID);
                    if (respawnedPlayer != null) {
                        respawnedPlayer.f_8906_.m_9774_(deathPos.f_82479_, deathPos.f_82480_, deathPos.f_82481_, deathYaw, deathPitch);
                        respawnedPlayer.m_146867_();
                        respawnedPlayer.m_9233_();
                    }
                }));
            }
        }
    }

    public static void onPlayerDisconnect(UUID playerUUID) {
        // The chunk is released only when the body's level is a ServerLevel; the forcedChunks
        // entry is removed afterwards in every case, so no stale coordinates stay behind.
        PilotBodyEntity pilotBody = activePilotBodies.remove(playerUUID);
        if (pilotBody != null) {
            if (pilotBody.m_9236_() instanceof ServerLevel level) {
                releaseChunk(level, playerUUID);
            }
            pilotBody.m_146870_();
        }
        forcedChunks.remove(playerUUID);
    }

    private static boolean isSlimModel(UUID playerUUID) {
        return false;
    }

    public static void clear() {
        // Only living bodies get their chunk released and are discarded; both maps are emptied
        // afterwards regardless.
        activePilotBodies.forEach((uuid, entity) -> {
            if (entity.m_6084_()) {
                if (entity.m_9236_() instanceof ServerLevel level) {
                    releaseChunk(level, uuid);
                }
                entity.m_146870_();
            }
        });
        activePilotBodies.clear();
        forcedChunks.clear();
    }
}

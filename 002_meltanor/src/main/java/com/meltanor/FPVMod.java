/*
 * Wires the mod into Forge and keeps the server-side FPV bookkeeping: which player flies which
 * drone, arm flags, and where each drone's chunk ticket sits. The constructor registers content
 * and listeners. Forge then drives the instance handlers for login, logout, entity tracking,
 * damage, death, item tosses and explosions, while other code calls the static API to record
 * state. Drone positions fed through updateLastKnownDronePosition become chunk coordinates, and
 * each server tick moves that drone's forced chunk to follow them. On a physical client, most API
 * calls are also forwarded to FPVClientMod.
 */
package com.meltanor;

import com.meltanor.client.FpvStatusChecker;
import com.meltanor.entity.DroneEntity;
import com.meltanor.entity.DroneLinkManager;
import com.meltanor.entity.PilotBodyEntity;
import com.meltanor.entity.PilotBodyManager;
import com.meltanor.item.FpvGogglesItem;
import com.meltanor.network.ConfigSyncPacket;
import com.meltanor.network.DestroyedDronesSyncPacket;
import com.meltanor.network.FpvEntryRejectedPacket;
import com.meltanor.network.FpvStatePacket;
import com.meltanor.network.ModNetwork;
import com.meltanor.physics.PhysicsState;
import com.meltanor.registry.ModEntities;
import com.meltanor.registry.ModItems;
import com.meltanor.registry.ModSounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entry point for FPV Drone Mod.
 * Common (server + client) logic lives here.
 *
 * Client-only state is isolated into FPVClientMod, which is only ever
 * created on Dist.CLIENT.
 */
@Mod(FPVMod.MODID)
public class FPVMod {

    public static final String MODID = "meltanor";
    public static final Logger LOGGER = LoggerFactory.getLogger(FPVMod.class);

    // ── Server-side state ──────────────────────────────────────────────────────

    private static final Map<UUID, Boolean> serverArmStates = new ConcurrentHashMap<>();
    /**
     * Maps each pilot's UUID to the UUID of the drone they fly. Every check in this class treats a
     * present key as the player being in FPV, and onServerTick walks this map to decide which
     * drones get chunk tickets.
     */
    private static final Map<UUID, UUID> serverPlayerToActiveDrone = new ConcurrentHashMap<>();
    /**
     * Drone IDs queued by scheduleDroneCleanup; a concurrent set, so adding the same ID twice
     * leaves one entry.
     */
    private static final Set<UUID> pendingDroneCleanup = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** Forge entity chunk tickets — one per active drone */
    private static final Map<UUID, ChunkPos> serverDroneTicketChunks = new ConcurrentHashMap<>();
    /**
     * Latest chunk reported for each drone by updateLastKnownDronePosition. onServerTick compares
     * it with the ticket chunk and moves the ticket when they differ, and releaseServerDroneTicket
     * drops it.
     */
    private static final Map<UUID, ChunkPos> lastKnownDronePositions = new ConcurrentHashMap<>();

    /**
     * Per-thread flags, so setting one only affects explosions handled on the same thread; both
     * start false. While the first is true, onExplosionDetonate empties the affected-entity list;
     * while the second is true, onExplosionStart cancels the explosion.
     */
    private static final ThreadLocal<Boolean> SUPPRESS_VANILLA_TNT_ENTITY_DAMAGE =
            ThreadLocal.withInitial(() -> false);
    private static final ThreadLocal<Boolean> SUPPRESS_IV_TRIGGERED_EXPLOSION =
            ThreadLocal.withInitial(() -> false);

    /**
     * The flag is never reset in this class: it stays in force on the calling thread until the
     * caller passes false, clearing entity lists for every explosion detonated there meanwhile.
     */
    public static void suppressVanillaTntEntityDamage(boolean suppress) {
        SUPPRESS_VANILLA_TNT_ENTITY_DAMAGE.set(suppress);
    }

    /**
     * Same contract as suppressVanillaTntEntityDamage: until the caller passes false again, every
     * explosion start seen on this thread is cancelled.
     */
    public static void suppressIvTriggeredExplosion(boolean suppress) {
        SUPPRESS_IV_TRIGGERED_EXPLOSION.set(suppress);
    }

    // ── Construction ───────────────────────────────────────────────────────────

    public FPVMod() {
        // Config is loaded before any registration or listener below, so it is in place before any
        // of those handlers can run.
        FpvConfig.load();

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Deferred registers are attached to the mod bus during construction; their entries are
        // created later, when that bus fires its registration events.
        ModEntities.ENTITIES.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModItems.CREATIVE_TABS.register(modBus);
        ModSounds.SOUNDS.register(modBus);

        modBus.addListener(this::onEntityAttributeCreation);
        modBus.addListener(this::onCommonSetup);

        // Registers this instance so its @SubscribeEvent methods receive game events; the mod-bus
        // listeners above are added separately because lifecycle events arrive on the other bus.
        MinecraftForge.EVENT_BUS.register(this);

        // ── Client-only initialisation ─────────────────────────────────────────
        // DistExecutor.unsafeRunWhenOn() runs the lambda ONLY on the physical client,
        // so FPVClientMod is never instantiated on a dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // The client object's handlers go on both buses: setup, shader and renderer events on
            // the mod bus, and its own @SubscribeEvent methods on the game bus.
            FPVClientMod clientMod = new FPVClientMod();
            modBus.addListener(clientMod::onClientSetup);
            modBus.addListener(clientMod::onRegisterShaders);
            modBus.addListener(clientMod::onRegisterRenderers);
            MinecraftForge.EVENT_BUS.register(clientMod);
        });
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers ModNetwork.register until after the parallel setup phase, so the
        // channel is registered on the main thread before any login can send a ConfigSyncPacket.
        event.enqueueWork(ModNetwork::register);

        // No-op validation callback: existing entity tickets are left as they are
        ForgeChunkManager.setForcedChunkLoadingCallback(MODID,
                (level, ticketHelper) -> {
                    ticketHelper.getEntityTickets().forEach((uuid, chunks) -> {
                    });
                });
    }

    private void onEntityAttributeCreation(EntityAttributeCreationEvent event) {
        // Each entity type gets the attribute set built from its own createAttributes() result.
        event.put(ModEntities.PILOT_BODY.get(),
                PilotBodyEntity.createAttributes().m_22265_());
        event.put(ModEntities.DRONE.get(),
                DroneEntity.createAttributes().m_22265_());
    }

    // ── Public API ─────────────────────────────────────────────────────────────

    public static boolean isArmed(UUID playerId) {
        // FMLEnvironment.dist names the physical side, so on a physical client, including one
        // hosting a world, this reads the client's state even when called from server code. Only a
        // dedicated server reads serverArmStates, where an unknown player counts as unarmed.
        if (isClientSide()) return clientIsArmed(playerId);
        return serverArmStates.getOrDefault(playerId, false);
    }

    public static void setArmed(UUID playerId, boolean armed) {
        // The server map is always written, and a physical client also writes its own state, so
        // both views agree after this call.
        serverArmStates.put(playerId, armed);
        if (isClientSide()) clientSetArmed(playerId, armed);
    }

    public static Optional<UUID> getActiveDroneId(UUID playerId) {
        // Same side split as isArmed; on a dedicated server an empty Optional means the player has
        // no active-drone entry.
        if (isClientSide()) return clientGetActiveDroneId(playerId);
        return Optional.ofNullable(serverPlayerToActiveDrone.get(playerId));
    }

    public static UUID getServerActiveDroneId(UUID playerId) {
        // Reads the server map directly on either side and returns null rather than an empty
        // Optional when the player is not in FPV.
        return serverPlayerToActiveDrone.get(playerId);
    }

    public static Optional<DroneEntity> getActiveDrone(UUID playerId) {
        // On a dedicated server this always returns empty, so server code has to look the drone up
        // by ID itself.
        if (isClientSide()) return clientGetActiveDrone(playerId);
        return Optional.empty();
    }

    public static PhysicsState getPhysicsState(UUID playerId) {
        // Returns null on a dedicated server; only the client side supplies physics state.
        if (isClientSide()) return clientGetPhysicsState(playerId);
        return null;
    }

    @Nullable
    public static float[] getLastKnownDroneRotation(UUID droneId) {
        // Null on a dedicated server; otherwise whatever the client keeps for this drone.
        if (isClientSide()) return clientGetLastKnownDroneRotation(droneId);
        return null;
    }

    public static void enterFPVMode(Player player, DroneEntity drone) {
        // Does nothing on a dedicated server; entering FPV here and finalizing below are
        // client-only effects.
        if (isClientSide()) clientEnterFPVMode(player, drone);
    }

    public static void finalizeDroneState(Player player) {
        if (isClientSide()) clientFinalizeDroneState(player);
    }

    public static Optional<DroneEntity> findDroneById(Player player, UUID droneId) {
        if (isClientSide()) return clientFindDroneById(player, droneId);
        return Optional.empty();
    }

    public static void onDronePositionReceived(UUID droneId, double x, double y, double z) {
        if (isClientSide()) clientOnDronePositionReceived(droneId, x, y, z);
    }

    public static void onDroneNotFound(UUID droneId) {
        if (isClientSide()) clientOnDroneNotFound(droneId);
    }

    public static void onDroneDestroyed(UUID droneId) {
        // Unlinking runs on every side first, then a physical client also updates its own view.
        // onLivingDeath reaches here for drones killed while not falling.
        onDroneDestroyedServer(droneId);
        if (isClientSide()) clientOnDroneDestroyed(droneId);
    }

    // ── Drone lifecycle helpers ────────────────────────────────────────────────

    public static void setActiveDrone(UUID playerId, UUID droneId) {
        // Overwrites any earlier drone for the player, so a pilot has at most one active drone in
        // this map.
        serverPlayerToActiveDrone.put(playerId, droneId);
    }

    public static void removeActiveDrone(UUID playerId) {
        // Only the mapping goes; the drone's chunk ticket stays until releaseServerDroneTicket is
        // called.
        serverPlayerToActiveDrone.remove(playerId);
    }

    public static boolean hasActiveDrone(UUID playerId) {
        return serverPlayerToActiveDrone.containsKey(playerId);
    }

    /** Live view backed by the active-drone map — prefer removeActiveDrone() for removals. */
    public static Set<UUID> getFpvPlayerIds() {
        return serverPlayerToActiveDrone.keySet();
    }

    public static UUID findPilotForDrone(UUID droneId) {
        // Linear scan over all pilots. If two players were mapped to the same drone, whichever the
        // map iterates first is returned; null means no pilot.
        for (Map.Entry<UUID, UUID> entry : serverPlayerToActiveDrone.entrySet()) {
            if (entry.getValue().equals(droneId)) return entry.getKey();
        }
        return null;
    }

    public static void scheduleDroneCleanup(UUID droneId) {
        pendingDroneCleanup.add(droneId);
    }

    public static boolean consumeDroneCleanup(UUID droneId) {
        // True only for the first consume after a schedule: schedule(A) then consume(A) gives
        // true, and a second consume(A) gives false.
        return pendingDroneCleanup.remove(droneId);
    }

    public static void updateLastKnownDronePosition(UUID droneId, double x, double z) {
        // Shifting the floored block coordinate right by 4 gives the chunk coordinate and rounds
        // toward negative infinity: x = 33.7 gives 33 >> 4 = 2, and x = -0.5 gives -1 >> 4 = -1,
        // not 0. The height is not needed.
        lastKnownDronePositions.put(droneId, new ChunkPos(
                (int) Math.floor(x) >> 4,
                (int) Math.floor(z) >> 4));
    }

    public static void releaseServerDroneTicket(UUID droneId, ServerLevel level) {
        // Both caches are cleared even when level is null, so a later tick will not re-force a
        // ticket from a stale position; only the unforcing itself needs the level.
        ChunkPos old = serverDroneTicketChunks.remove(droneId);
        lastKnownDronePositions.remove(droneId);
        if (old != null && level != null) {
            // add=false removes the ticket, and ticking=true matches the flag onServerTick forces
            // with, so the same ticket is the one released.
            ForgeChunkManager.forceChunk(level, MODID, droneId, old.f_45578_, old.f_45579_, false, true);
        }
    }

    // ── Explosion suppressors ──────────────────────────────────────────────────

    @SubscribeEvent
    public void onExplosionStart(ExplosionEvent.Start event) {
        // Cancelling Start stops the explosion before it touches blocks or entities.
        if (SUPPRESS_IV_TRIGGERED_EXPLOSION.get()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onExplosionDetonate(ExplosionEvent.Detonate event) {
        // Emptying the list leaves block destruction alone, but no entity in it is hurt or pushed
        // by this explosion.
        if (SUPPRESS_VANILLA_TNT_ENTITY_DAMAGE.get()) {
            event.getAffectedEntities().clear();
        }
    }

    @SubscribeEvent
    public void onItemToss(ItemTossEvent event) {
        // Only server-side tosses by a player with an active drone are blocked; client-side events
        // pass through unchanged.
        if (event.getPlayer() == null) return;
        if (!(event.getPlayer() instanceof ServerPlayer)) return;
        if (hasActiveDrone(event.getPlayer().m_20148_())) {
            event.setCanceled(true);
            // The stack is already off the inventory: canceling alone would lose it.
            event.getPlayer().m_150109_().m_36054_(event.getEntity().m_32055_());
        }
    }

    // ── Server tick — dynamic Forge ticket movement ────────────────────────────

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The event fires in both phases each tick; acting only in END moves tickets once per
        // tick.
        if (event.phase != TickEvent.Phase.END) return;

        for (Map.Entry<UUID, UUID> entry : serverPlayerToActiveDrone.entrySet()) {
            UUID playerId = entry.getKey();
            UUID droneId = entry.getValue();

            // A drone with no reported position is skipped, so it gets no ticket until
            // updateLastKnownDronePosition has run for it.
            ChunkPos target = lastKnownDronePositions.get(droneId);
            if (target == null) continue;

            ChunkPos current = serverDroneTicketChunks.get(droneId);
            // With no ticket yet, current is null and equals fails, so a new drone falls through
            // and gets its first ticket; an unchanged chunk is skipped at no cost.
            if (target.equals(current)) continue;

            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) continue;

            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            // A pilot not found in the player list is skipped without updating the cache, so the
            // move is retried next tick. Tickets are forced in the pilot's level.
            if (player == null) continue;

            ServerLevel level = player.m_284548_();

            // 1. Release old ticket
            if (current != null) {
                // Old ticket first, then the new one: moving from chunk (2,5) to (3,5) removes
                // (2,5) and forces (3,5), so this path leaves the drone a single ticket.
                ForgeChunkManager.forceChunk(level, MODID, droneId,
                        current.f_45578_, current.f_45579_, false, true);
            }

            // 2. Force new ticket AT the target chunk
            ForgeChunkManager.forceChunk(level, MODID, droneId,
                    target.f_45578_, target.f_45579_, true, true);

            // 3. Update cache
            serverDroneTicketChunks.put(droneId, target);
        }
    }
    // ── Client detection ───────────────────────────────────────────────────────

    private static boolean isClientSide() {
        // Physical side, not logical side: true for both the client and integrated-server threads
        // of a single-player game.
        return FMLEnvironment.dist == Dist.CLIENT;
    }

    // ── Helper delegations that the server must not call ──────────────────────
    // These methods are called from static FPVMod.getXxx() methods.  The calls
    // are guarded by isClientSide() so they never actually fire on a dedicated
    // server.  The JVM's lazy class-loading ensures FPVClientMod is never
    // resolved on a dedicated server.

    private static boolean clientIsArmed(UUID id) { return FPVClientMod.isArmed(id); }
    private static void clientSetArmed(UUID id, boolean armed) { FPVClientMod.setArmed(id, armed); }
    private static Optional<UUID> clientGetActiveDroneId(UUID id) { return FPVClientMod.getActiveDroneId(id); }
    private static Optional<DroneEntity> clientGetActiveDrone(UUID id) { return FPVClientMod.getActiveDrone(id); }
    private static PhysicsState clientGetPhysicsState(UUID id) { return FPVClientMod.getPhysicsState(id); }
    private static void clientEnterFPVMode(Player p, DroneEntity d) { FPVClientMod.enterFPVMode(p, d); }
    private static void clientFinalizeDroneState(Player p) { FPVClientMod.finalizeDroneState(p); }
    private static Optional<DroneEntity> clientFindDroneById(Player p, UUID id) { return FPVClientMod.findDroneById(p, id); }
    private static void clientOnDronePositionReceived(UUID id, double x, double y, double z) { FPVClientMod.onDronePositionReceived(id, x, y, z); }
    private static void clientOnDroneNotFound(UUID id) { FPVClientMod.onDroneNotFound(id); }
    private static void clientOnDroneDestroyed(UUID id) { FPVClientMod.onDroneDestroyed(id); }
    private static float[] clientGetLastKnownDroneRotation(UUID id) { return FPVClientMod.getLastKnownDroneRotation(id); }
    /**
     * Public and usable on either side: onDroneDestroyed and the server branch of
     * onEntityLeaveLevel use it to unlink without touching client state.
     */
    public static void onDroneDestroyedServer(UUID droneId) { DroneLinkManager.unlinkDrone(droneId); }

    // ── Server event handlers ──────────────────────────────────────────────────

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // In the first branch only the physical client clears its FPV state; the other branch is
        // server work for the joining player.
        if (event.getEntity().m_9236_().f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> FPVClientMod::clearClientState);
        } else {
            Player player = event.getEntity();
            UUID playerId = player.m_20148_();

            // Config is sent on every server-side login, before any of the drone checks below can
            // return early.
            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                    new ConfigSyncPacket());

            // For goggles in the head slot, each linked ID whose m_8791_ lookup on the player's
            // level yields null or a non-drone is collected for one DestroyedDronesSyncPacket.
            ItemStack helmetStack = player.m_6844_(EquipmentSlot.HEAD);
            if (helmetStack.m_41720_() instanceof FpvGogglesItem) {
                ServerLevel sl = ((ServerPlayer) player).m_284548_();
                Map<Integer, UUID> linkedSlots = FpvGogglesItem.getLinkedDrones(helmetStack);
                List<UUID> destroyed = new ArrayList<>();
                for (UUID id : linkedSlots.values()) {
                    Entity entity = sl.m_8791_(id);
                    // If entity is null (dead) OR is not a drone, mark as destroyed
                    if (entity == null || !(entity instanceof DroneEntity)) {
                        destroyed.add(id);
                    }
                }
                Optional<UUID> linkedId = FpvGogglesItem.getLinkedDroneId(helmetStack);
                // The single linked ID is only checked here when it is not already a slot value,
                // so this path does not list it twice.
                if (linkedId.isPresent() && !linkedSlots.containsValue(linkedId.get())) {
                    Entity entity = sl.m_8791_(linkedId.get());
                    if (entity == null || !(entity instanceof DroneEntity)) {
                        destroyed.add(linkedId.get());
                    }
                }
                // No packet is sent when every linked drone resolves.
                if (!destroyed.isEmpty()) {
                    ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> (ServerPlayer) player), new DestroyedDronesSyncPacket(destroyed));
                }

                // If the drone the goggles point at is gone, the client gets an entry rejection
                // with that translation key. A pilot body passing m_6084_ gives the player its
                // position, and the return skips the active-drone check below.
                Optional<UUID> linkedDroneId = FpvGogglesItem.getLinkedDroneId(helmetStack);
                if (linkedDroneId.isPresent()) {
                    UUID droneId = linkedDroneId.get();
                    Entity entity = sl.m_8791_(droneId);
                    if (entity == null || !(entity instanceof DroneEntity)) {
                        ModNetwork.CHANNEL.send(
                                PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                                new FpvEntryRejectedPacket(droneId, "meltanor.status.drone_not_found"));

                        PilotBodyEntity pilotBody = PilotBodyManager.getPilotBody(playerId);
                        if (pilotBody != null && pilotBody.m_6084_()) {
                            player.m_6021_(pilotBody.m_20185_(), pilotBody.m_20186_(), pilotBody.m_20189_());
                        }
                        return;
                    }
                }
            }

            // Handles a player whose server mapping survived into this login: a missing drone
            // clears their FPV and arm entries and sends them back.
            if (serverPlayerToActiveDrone.containsKey(playerId)) {
                UUID droneId = serverPlayerToActiveDrone.get(playerId);
                ServerLevel sl = ((ServerPlayer) player).m_284548_();
                Entity entity = sl.m_8791_(droneId);

                if (entity == null || !(entity instanceof DroneEntity)) {
                    serverPlayerToActiveDrone.remove(playerId);
                    serverArmStates.remove(playerId);

                    PilotBodyEntity pilotBody = PilotBodyManager.getPilotBody(playerId);

                    // Fall back to the player's current position if the pilot body is missing
                    double returnX = player.m_20185_();
                    // Coordinates default to the player's own position and are copied into locals
                    // before onPlayerDisconnect runs, so the later teleport does not read the
                    // pilot body again. With no live body the player is not moved.
                    double returnY = player.m_20186_();
                    double returnZ = player.m_20189_();

                    boolean hasPilot = (pilotBody != null && pilotBody.m_6084_());
                    if (hasPilot) {
                        returnX = pilotBody.m_20185_();
                        returnY = pilotBody.m_20186_();
                        returnZ = pilotBody.m_20189_();
                    }

                    PilotBodyManager.onPlayerDisconnect(playerId);

                    ModNetwork.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> (ServerPlayer) player),
                            new FpvEntryRejectedPacket(droneId, "meltanor.status.drone_not_found"));

                    if (hasPilot) {
                        player.m_6021_(returnX, returnY, returnZ);
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            UUID playerUUID = sp.m_20148_();
            // The drone ID is read now because the maps are cleared at the end of this method.
            UUID droneId = serverPlayerToActiveDrone.get(playerUUID);

            ItemStack helmetStack = sp.m_6844_(EquipmentSlot.HEAD);
            // Goggles leave the head slot and go to the inventory; if m_36054_ returns false, the
            // stack is passed to m_36176_ instead.
            if (helmetStack.m_41720_() instanceof FpvGogglesItem) {
                sp.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);

                if (!sp.m_150109_().m_36054_(helmetStack)) {
                    sp.m_36176_(helmetStack, false);
                }
            }

            if (droneId != null) {
                ServerLevel sl = sp.m_284548_();
                Entity entity = sl.m_8791_(droneId);
                // A found drone is reset: no longer controlled, in FPV, owned or armed, and its
                // own chunk loading is released.
                if (entity instanceof DroneEntity drone) {
                    drone.setBeingControlled(false);
                    drone.setInFpv(false);
                    drone.setOwner(null);
                    drone.setMotorsArmed(false);
                    drone.releaseChunkLoading();
                }
                // Runs even when the drone entity was not found, so this mod's ticket and cached
                // position are cleared for every pilot with an active drone.
                releaseServerDroneTicket(droneId, sl);
            }

            PilotBodyEntity pilotBody = PilotBodyManager.getPilotBody(playerUUID);
            // With a live pilot body, the player's position at logout becomes the body's.
            if (pilotBody != null && pilotBody.m_6084_()) {
                sp.m_6021_(pilotBody.m_20185_(), pilotBody.m_20186_(), pilotBody.m_20189_());
            }

            // These flag resets run after the teleport; f_35936_ is recomputed from m_7500_() and
            // m_5833_() instead of being set to a constant.
            sp.f_19794_ = false;
            sp.m_150110_().f_35935_ = false;
            sp.m_150110_().f_35936_ = sp.m_7500_() || sp.m_5833_();
            sp.m_6885_();

            // Same three cleanup calls as the other branch, so every logout leaves no active-drone
            // or arm entry for the player in this class.
            PilotBodyManager.onPlayerDisconnect(playerUUID);
            serverPlayerToActiveDrone.remove(playerUUID);
            serverArmStates.remove(playerUUID);
        } else {
            UUID playerUUID = event.getEntity().m_20148_();
            PilotBodyManager.onPlayerDisconnect(playerUUID);
            serverPlayerToActiveDrone.remove(playerUUID);
            serverArmStates.remove(playerUUID);
        }
    }

    @SubscribeEvent
    public void onStartTracking(PlayerEvent.StartTracking event) {
        // Server only; nothing is sent for tracked players outside FPV, so this path only ever
        // reports the true state.
        if (event.getEntity().m_9236_().f_46443_) return;

        if (event.getTarget() instanceof ServerPlayer tracked) {
            if (event.getEntity() instanceof ServerPlayer watcher) {
                UUID trackedId = tracked.m_20148_();

                if (!serverPlayerToActiveDrone.containsKey(trackedId)) {
                    return; // Don't bother sending a packet if they aren't in FPV
                }

                // Only the watcher is told, so a player who starts seeing a pilot mid-flight
                // learns that the pilot is in FPV.
                ModNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> watcher),
                        new FpvStatePacket(trackedId, true));
            }
        }
    }

    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;

        // Only pilots with an active drone are affected; other players take damage normally.
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID playerId = player.m_20148_();
            Optional<UUID> droneId = Optional.ofNullable(getServerActiveDroneId(playerId));

            if (droneId.isEmpty()) return;

            // These two damage types still reach the pilot.
            if (event.getSource().m_276093_(DamageTypes.f_268441_) ||
                    event.getSource().m_276093_(DamageTypes.f_268724_)) {
                return;
            }

            // Redirect the damage from the pilot to the active drone
            event.setCanceled(true);

            // The pilot's hit stays cancelled even when the drone is not found or fails m_6084_;
            // otherwise the drone takes the same source and amount.
            Entity entity = player.m_284548_().m_8791_(droneId.get());
            if (entity instanceof DroneEntity drone && drone.m_6084_()) {
                drone.m_6469_(event.getSource(), event.getAmount());
            }
        }
    }

    /**
     * Intercepts killing blows on a falling drone so it isn't removed
     * before the fall has finished.
     */
    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // Pilot body deaths are reported to PilotBodyManager and are not cancelled.
        if (event.getEntity() instanceof PilotBodyEntity pilotBody) {
            PilotBodyManager.onPilotBodyDestroyed(pilotBody);
        }

        if (event.getEntity() instanceof DroneEntity drone) {
            // A falling drone survives its killing blow: the event is cancelled and its death
            // state reset so the fall can continue.
            if (drone.isFalling()) {
                // Cancel the death so the fall can finish
                event.setCanceled(true);
                drone.m_21153_(1.0f); // Restore 1 HP to prevent it from being considered "dead" by other checks
                drone.f_20919_ = 0;   // Reset the death time ticker
            }else {
                // A drone dying while not falling is unlinked here. If it then leaves the level
                // with reason KILLED, onEntityLeaveLevel calls onDroneDestroyedServer for it
                // again.
                FPVMod.onDroneDestroyed(drone.m_20148_());
            }
        }
    }

    /**
     * Catches drone removals on both sides and reports destroyed drones.
     */
    @SubscribeEvent
    public void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof DroneEntity drone)) return;

        // The client branch reports through clientOnDroneDestroyed directly, skipping the server
        // unlink. The isDroneDestroyed check stops a drone already marked destroyed from being
        // reported twice.
        if (event.getLevel().f_46443_) {
            // Client-side: only report the drone as destroyed if it was falling.
            UUID id = drone.m_20148_();
            if (drone.isFalling() && !FpvStatusChecker.isDroneDestroyed(id)) {
                clientOnDroneDestroyed(id);
            }
        } else {
            // Server-side: Only fire onDroneDestroyed if the drone was actually KILLED.
            Entity.RemovalReason reason = drone.m_146911_();
            // Other removal reasons, such as chunk unloading or discarding, leave the drone
            // linked.
            if (reason == Entity.RemovalReason.KILLED) {
                onDroneDestroyedServer(drone.m_20148_());
            }
        }
    }
}

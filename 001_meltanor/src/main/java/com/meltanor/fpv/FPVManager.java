/*
 * Keeps a server-wide map from player UUID to flight session and is the only code that adds
 * sessions. enter validates a request, marks the drone MANUAL and tells the client. exit,
 * exitForDrone, disconnect handling and tickSessions each remove the entry and call releaseDrone
 * to return the drone to AI. Input packets reach the drone through handleInput. init hooks the
 * end-of-tick session checks, disconnect cleanup and the damage rules for flying players and drone
 * owners.
 */
package com.meltanor.fpv;

import com.meltanor.MeltaNorConfig;
import com.meltanor.entity.PlayerDroneEntity;
import com.meltanor.network.DroneInputPayload;
import com.meltanor.network.FPVStatePayload;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Owns the player <-> drone link for the entire server.
 */
public final class FPVManager {
    private FPVManager() {}

    /**
     * Clients receive reason.ordinal(), so reordering these changes what they see; enter sends 0,
     * the MANUAL slot.
     */
    public enum ExitReason { MANUAL, SIGNAL_LOST, DETONATED, DIED, DISCONNECT }

    /**
     * anchor is the player's position at entry, which ROOTED mode holds the body to.
     */
    private static final class Session {
        final ServerPlayer player;
        final PlayerDroneEntity drone;
        final Vec3 anchor;
        Session(ServerPlayer p, PlayerDroneEntity d, Vec3 anchor) {
            this.player = p;
            this.drone = d;
            this.anchor = anchor;
        }
    }

    /**
     * Keyed by pilot UUID, so a player flies at most one drone; the drone keeps the reverse link
     * as its controller UUID.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(server -> tickSessions());
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // The drone goes back to AI and then into signal-lost hover, so it crashes after the
            // configured ticks; no packet is sent to the leaving player.
            Session s = SESSIONS.remove(handler.getPlayer().getUUID());
            if (s != null) {
                releaseDrone(s.drone);
                s.drone.enterSignalLost(MeltaNorConfig.INSTANCE.fpv.signal_lost_hover_ticks);
            }
        });
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Returning false cancels the damage.
            if (entity instanceof Player p && SESSIONS.containsKey(p.getUUID())) {
                String state = MeltaNorConfig.INSTANCE.fpv.fpv_body_state;
                // Any body state other than NORMAL blocks all damage while flying.
                return "NORMAL".equals(state);
            }
            // A drone's detonation hurts its owner only when damage_owner allows it.
            return MeltaNorConfig.INSTANCE.combat.damage_owner
                    || !(source.getEntity() instanceof PlayerDroneEntity d && entity.getUUID().equals(d.getOwnerUUID()));
        });
    }

    public static boolean enter(ServerPlayer player, PlayerDroneEntity drone) {
        if (!MeltaNorConfig.INSTANCE.fpv.fpv_enabled) {
            com.meltanor.MeltaNorMod.LOGGER.info("FPV enter refused: fpv_enabled=false");
            return false;
        }
        if (drone.getControlMode() == com.meltanor.entity.AbstractDroneEntity.ControlMode.MANUAL || drone.isSignalLost()) {
            com.meltanor.MeltaNorMod.LOGGER.info("FPV enter refused: drone {} mode={} signalLost={}",
                    drone.getUUID(), drone.getControlMode(), drone.isSignalLost());
            return false;
        }
        // A player already flying switches drones; the old drone is released to AI with no hover
        // and no exit packet.
        Session old = SESSIONS.remove(player.getUUID());
        if (old != null) releaseDrone(old.drone); // free the drone this player was flying before
        drone.setControlMode(com.meltanor.entity.AbstractDroneEntity.ControlMode.MANUAL);
        drone.setController(player.getUUID());
        SESSIONS.put(player.getUUID(), new Session(player, drone, player.position()));
        ServerPlayNetworking.send(player, new FPVStatePayload(drone.getId(), true, 0));
        com.meltanor.MeltaNorMod.LOGGER.info("FPV enter: {} -> drone {} (sessions={})", player.getGameProfile().name(), drone.getUUID(), SESSIONS.size());
        return true;
    }

    public static void exit(ServerPlayer player, ExitReason reason) {
        Session s = SESSIONS.remove(player.getUUID());
        // A player without a session is ignored, so repeated exits do nothing.
        if (s == null) return;
        releaseDrone(s.drone);
        com.meltanor.MeltaNorMod.LOGGER.info("FPV exit: {} reason={} (sessions={})", player.getGameProfile().name(), reason, SESSIONS.size());
        ServerPlayNetworking.send(player, new FPVStatePayload(s.drone.getId(), false, reason.ordinal()));

        // Only SIGNAL_LOST starts hover; other reasons leave the drone in plain AI.
        if (reason == ExitReason.SIGNAL_LOST) {
            s.drone.enterSignalLost(MeltaNorConfig.INSTANCE.fpv.signal_lost_hover_ticks);
        }
    }

    /** Release whoever (if anyone) is controlling this drone. */
    public static void exitForDrone(PlayerDroneEntity drone, ExitReason reason) {
        // Relies on the drone's controller UUID, which releaseDrone clears, so a second call for
        // the same drone returns here; no hover is started.
        UUID controller = drone.getControllerUUID();
        if (controller == null) return;
        Session s = SESSIONS.remove(controller);
        if (s == null) return;
        releaseDrone(drone);
        if (s.player.isAlive()) {
            ServerPlayNetworking.send(s.player, new FPVStatePayload(drone.getId(), false, reason.ordinal()));
        }
    }

    public static void handleInput(ServerPlayer player, DroneInputPayload input) {
        Session s = SESSIONS.get(player.getUUID());
        // Input from players without a session or for a dead drone is dropped.
        if (s == null || !s.drone.isAlive()) return;
        s.drone.applyInput(input.yaw(), input.pitch(), input.moveMask(), input.detonate());
    }

    public static boolean isControlling(UUID playerId) {
        return SESSIONS.containsKey(playerId);
    }

    private static void releaseDrone(PlayerDroneEntity drone) {
        drone.setControlMode(com.meltanor.entity.AbstractDroneEntity.ControlMode.AI);
        drone.clearController();
    }

    private static void tickSessions() {
        if (SESSIONS.isEmpty()) return;
        String bodyState = MeltaNorConfig.INSTANCE.fpv.fpv_body_state;
        // Iterates over a copy because exit removes entries during the loop, which would break a
        // live HashMap iterator.
        for (Session s : SESSIONS.values().toArray(new Session[0])) {
            ServerPlayer p = s.player;
            PlayerDroneEntity d = s.drone;
            if (!p.isAlive() || p.level() != d.level() || d.isRemoved()) {
                // A removed drone is reported as DETONATED; a dead pilot or a level mismatch as
                // DIED.
                exit(p, d.isRemoved() ? ExitReason.DETONATED : ExitReason.DIED);
                continue;
            }
            if ("ROOTED".equals(bodyState)) {
                p.setDeltaMovement(Vec3.ZERO);
                p.fallDistance = 0;
                // 0.09 is 0.3 squared, so a drift beyond 0.3 blocks snaps the body back to the
                // anchor.
                if (p.position().distanceToSqr(s.anchor) > 0.09) {
                    p.snapTo(s.anchor.x, s.anchor.y, s.anchor.z);
                }
            }
        }
    }
}

/*
 * Runs a kamikaze drone's state machine on the server. Each tick, unless the drone is in manual
 * mode or jammed, it increments stateTicks and dispatches on the synched state. The normal path is
 * SPAWN hovering, SEARCH for the nearest survival player, STALK by approaching or orbiting, DIVE,
 * then DETONATE. RETREAT is reached only when jamming ends. stalkTarget and divePoint are
 * server-side fields shared by the handlers. onJamEnded rolls once to crash, resume searching, or
 * retreat.
 */
package com.meltanor.entity;

import com.meltanor.MeltaNorConfig;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Drone d'assalto: macchina a stati spawn->search->stalk->dive->detonate,
 * con retreat possibile al termine del jamming. Vulnerabile a jamming con
 * caduta e possibile crash.
 */
public class KamikazeDroneEntity extends AbstractDroneEntity {

    /**
     * The state is synched as an ordinal and read back through values(), so each constant's
     * position is its wire value.
     */
    public enum State { SPAWN, SEARCH, STALK, DIVE, DETONATE, RETREAT }

    /** State ordinal, synched so the client's copy knows it (the engine sound's dive pitch). */
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.defineId(KamikazeDroneEntity.class, EntityDataSerializers.INT);
    /**
     * Every setState resets this to 0, and tick() increments it before dispatch, so a handler's
     * first call in a new state sees 1.
     */
    private int stateTicks = 0; // ticks in stato
    /**
     * Not synched; only the server instance holds it.
     */
    private Player stalkTarget = null;
    private Vec3 divePoint = null;

    public KamikazeDroneEntity(EntityType<? extends KamikazeDroneEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_STATE, State.SPAWN.ordinal());
    }

    public State getDroneState() {
        // Returns null while jammed, so callers must handle null.
        return isJammed() ? null : state();
    }

    private State state() {
        return State.values()[entityData.get(DATA_STATE)];
    }

    private void setState(State s) {
        entityData.set(DATA_STATE, s.ordinal());
        // The counter is not synched and restarts with each state change.
        this.stateTicks = 0;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide() || !isAlive()) {
            return;
        }
        // Manual mode also skips tickJammed, so jam ticks do not count down while the drone is
        // piloted.
        if (getControlMode() == ControlMode.MANUAL) {
            // Controllo manuale: la macchina a stati AI resta ferma.
            return;
        }
        if (isJammed()) {
            tickJammed();
            return;
        }

        MeltaNorConfig.Combat c = MeltaNorConfig.INSTANCE.combat;
        stateTicks++;

        switch (state()) {
            case SPAWN -> tickSpawn(c);
            case SEARCH -> tickSearch(c);
            case STALK -> tickStalk(c);
            case DIVE -> tickDive(c);
            case DETONATE -> tickDetonate(c);
            case RETREAT -> tickRetreat(c);
        }
    }

    private void tickSpawn(MeltaNorConfig.Combat c) {
        // Hovering iniziale con leggera decelerazione, poi search.
        setDeltaMovement(getDeltaMovement().scale(0.8));
        if (stateTicks >= c.spawn_hover_ticks) {
            setState(State.SEARCH);
        }
    }

    private void tickSearch(MeltaNorConfig.Combat c) {
        setDeltaMovement(getDeltaMovement().scale(0.9));
        Player player = findTarget(c);
        if (player != null) {
            this.stalkTarget = player;
            this.setTarget(player);
            setState(State.STALK);
            return;
        }
        // discard() removes the drone without die(), so it leaves no wreckage and makes no
        // explosion.
        if (stateTicks >= c.search_timeout_ticks) {
            // Nessun target: si dissolve senza rumore.
            discard();
        }
    }

    private void tickStalk(MeltaNorConfig.Combat c) {
        // A target is kept out to 1.5× tracking_range but picked only within it: with a range of
        // 32, the drone locks on at 32 and lets go beyond 48.
        if (!isTargetValid(stalkTarget)) {
            stalkTarget = null;
            setTarget(null);
            setState(State.SEARCH);
            return;
        }
        // Horizontal distance only; the height difference does not decide the band.
        double dist = Math.hypot(getX() - stalkTarget.getX(), getZ() - stalkTarget.getZ());
        // Cruises at the midpoint height: with a min of 6 and a max of 10, the anchor is 8 blocks
        // above the player.
        double cruiseHeight = c.cruise_height_min
                + (c.cruise_height_max - c.cruise_height_min) * 0.5;
        Vec3 anchor = stalkTarget.position().add(0, cruiseHeight, 0);

        // Three bands: beyond orbit_max_distance it closes in, between that and
        // dive_trigger_distance it orbits, and closer than that it dives.
        if (dist > c.orbit_max_distance) {
            moveToward(anchor, c.cruise_speed, 0.12);
        } else if (dist > c.dive_trigger_distance) {
            orbitAround(anchor, (c.orbit_min_distance + c.orbit_max_distance) * 0.5,
                    c.cruise_speed * 0.8);
        } else {
            // Entro il raggio di tuffo: commit sulla posizione corrente.
            divePoint = stalkTarget.position();
            // The dive aims at the player's feet position, not at the raised anchor.
            setState(State.DIVE);
        }
    }

    private void tickDive(MeltaNorConfig.Combat c) {
        // Tracking a bassa frequenza: aggiorna il punto di tuffo se il
        // target e' ancora valido (il player puo' muoversi).
        if (isTargetValid(stalkTarget) && stateTicks % 5 == 0) {
            // Refreshed on ticks 5, 10, 15 and so on; if the target becomes invalid, the last
            // point is kept.
            divePoint = stalkTarget.position();
        }
        if (divePoint == null) {
            setState(State.SEARCH);
            return;
        }
        moveToward(divePoint, c.dive_speed, 0.25);
        // With no target the distance is MAX_VALUE, so only a collision can trigger detonation.
        double toTarget = stalkTarget != null ? distanceTo(stalkTarget) : Double.MAX_VALUE;
        if (toTarget < 1.5 || horizontalCollision || verticalCollision) {
            beginDetonate(c);
            return;
        }
        // Punto di tuffo raggiunto senza contatto: si rientra a riattaccare.
        if (position().distanceTo(divePoint) < 2.0) {
            // Within 2 blocks of the point with no contact, the drone goes back to stalking, or
            // searching if the target is invalid.
            setState(isTargetValid(stalkTarget) ? State.STALK : State.SEARCH);
        }
    }

    private void beginDetonate(MeltaNorConfig.Combat c) {
        // Resetting stateTicks here makes the detonation delay count from this moment.
        setState(State.DETONATE);
        setDeltaMovement(Vec3.ZERO);
        // A zero or negative delay explodes on this same tick; otherwise tickDetonate waits, so a
        // delay of 10 fires on the tenth following tick.
        if (c.detonation_delay_ticks <= 0) {
            detonate(c);
        }
    }

    private void tickDetonate(MeltaNorConfig.Combat c) {
        if (stateTicks >= c.detonation_delay_ticks) {
            detonate(c);
        }
    }

    private void detonate(MeltaNorConfig.Combat c) {
        explodeSelf();
    }

    private void tickRetreat(MeltaNorConfig.Combat c) {
        // Fuga verso l'esterno/alto; rimosso a timeout o senza player vicini.
        Player nearest = level().getNearestPlayer(this, c.retreat_despawn_distance);
        Vec3 away;
        if (nearest != null) {
            // Aims 20 blocks further out along the line from the player and 15 blocks up.
            away = position().subtract(nearest.position()).normalize().scale(20.0)
                    .add(position()).add(0, 15, 0);
        } else {
            away = position().add(0, 30, 0);
        }
        moveToward(away, c.cruise_speed, 0.10);
        // The drone leaves at retreat_despawn_ticks, or after 20 ticks with no player within
        // retreat_despawn_distance.
        if (stateTicks >= c.retreat_despawn_ticks || (nearest == null && stateTicks >= 20)) {
            discard();
        }
    }

    /** Fine jamming: crash secco, recovery al search, o ritirata. */
    @Override
    protected void onJamEnded() {
        MeltaNorConfig.Combat c = MeltaNorConfig.INSTANCE.combat;
        // One roll splits [0,1): with a crash chance of 0.2 and a recover chance of 0.5, a roll
        // below 0.2 crashes, below 0.7 recovers, and anything else retreats.
        double roll = random.nextDouble();
        if (roll < c.jam_crash_chance) {
            crash();
        } else if (roll < c.jam_crash_chance + c.jam_recover_chance) {
            // stalkTarget is left unchanged; SEARCH overwrites it when it finds a player.
            setState(State.SEARCH);
        } else {
            setState(State.RETREAT);
        }
    }

    /** Perdita controllo: wreckage senza esplosione. */
    private void crash() {
        if (level() instanceof ServerLevel serverLevel) {
            // The exploded flag is set before placing the wreckage, so die() will not spawn a
            // second one.
            markExploded();
            spawnWreckage(serverLevel);
        }
        discard();
    }

    private Player findTarget(MeltaNorConfig.Combat c) {
        // Picks the nearest player within tracking_range of the drone, skipping spectators and
        // creative players.
        return level().getNearestPlayer(getX(), getY(), getZ(), c.tracking_range,
                e -> e instanceof Player p && !p.isSpectator() && !p.isCreative());
    }

    private boolean isTargetValid(Player player) {
        // Applies the same filters as findTarget, and also requires the player to be alive, in the
        // same level, and within 1.5× the tracking range.
        return player != null
                && player.isAlive()
                && !player.isSpectator()
                && !player.isCreative()
                && player.level() == level()
                && distanceTo(player) <= MeltaNorConfig.INSTANCE.combat.tracking_range * 1.5;
    }
}

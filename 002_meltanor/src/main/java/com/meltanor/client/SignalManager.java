/*
 * Tracks, tick by tick, how far a drone is from a stored origin and turns that into a signal
 * strength, a freeze signal and a control-blocked flag that other code reads through the getters.
 * A single shared instance holds all of this state. tick(DroneEntity) passes the level on to
 * SignalCalculator before tick(Vec3, long) does the work. forceNoSignal keeps the link dead until
 * reset, and reset gives 60 ticks of full signal.
 */
package com.meltanor.client;

import com.meltanor.FpvConfig;
import com.meltanor.entity.DroneEntity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class SignalManager {

    private static final SignalManager instance = new SignalManager();

    private double distance = 0.0;
    private float signalStrength = 1.0f;
    private float freezeSignal = 1.0f;
    private boolean controlBlocked = false;
    private long lastUpdateTick = 0;
    private boolean forcedNoSignal = false;
    private Level level = null;
    private int graceTicksRemaining = 0;
    /**
     * Counted in calls to tick(Vec3, long), one decrement per call, so after reset the signal is
     * forced full for 60 calls.
     */
    private static final int RESET_GRACE_TICKS = 60;

    private SignalManager() {
    }

    public static SignalManager getInstance() {
        return instance;
    }

    private Vec3 origin = null;

    public void setOrigin(Vec3 origin) {
        this.origin = origin;
    }

    public void setLevel(Level level) {
        this.level = level;
        SignalCalculator.setLevel(level);
    }

    public void tick(DroneEntity drone) {
        if (drone == null) return;
        setLevel(drone.m_9236_());
        tick(drone.m_20182_(), drone.m_9236_().m_46467_());
    }

    public void tick(Vec3 dronePos, long gameTime) {
        // The checks run in priority order: a forced loss beats the grace period, which beats a
        // missing origin, then the range cut-off, then the computed signal.
        if (forcedNoSignal) {
            signalStrength = 0.0f;
            freezeSignal = 0.0f;
            controlBlocked = true;
            return;
        }

        if (graceTicksRemaining > 0) {
            graceTicksRemaining--;
            distance = 0;
            signalStrength = 1.0f;
            freezeSignal = 1.0f;
            controlBlocked = false;
            return;
        }

        if (origin == null) {
            distance = 0;
            signalStrength = 1.0f;
            freezeSignal = 1.0f;
            controlBlocked = false;
            return;
        }

        distance = SignalCalculator.calculateDistance(dronePos, origin);

        double maxRange = FpvConfig.getMaxRange();

        // With maxRange 500 a distance of exactly 500 already blocks control. The measured
        // distance is kept here, unlike in the grace and no-origin cases.
        if (distance >= maxRange) {
            signalStrength = 0.0f;
            freezeSignal = 0.0f;
            controlBlocked = true;
            lastUpdateTick = gameTime;
            return;
        }

        if (level != null) {
            // With no level, signal strength falls back to 1.0, but freezeSignal below is still
            // worked out from distance.
            signalStrength = SignalCalculator.calculateSignalFull(dronePos, origin, level);
        } else {
            signalStrength = 1.0f;
        }
        freezeSignal = SignalCalculator.calculateFreezeSignal(distance);
        // Any strength of 0.01 or less blocks control, so 0.005 blocks it and 0.02 does not.
        controlBlocked = (signalStrength <= 0.01f);
        lastUpdateTick = gameTime;
    }

    public float getSignalStrength() {
        return signalStrength;
    }

    public float getFreezeSignal() {
        return freezeSignal;
    }

    public double getDistance() {
        return distance;
    }

    public boolean isControlBlocked() {
        return controlBlocked;
    }

    public void forceNoSignal() {
        forcedNoSignal = true;
        signalStrength = 0.0f;
        freezeSignal = 0.0f;
        controlBlocked = true;
        graceTicksRemaining = 0;
    }

    public boolean isForcedNoSignal() {
        return forcedNoSignal;
    }

    public boolean isInGracePeriod() {
        return graceTicksRemaining > 0;
    }

    public void reset() {
        origin = null;
        distance = 0.0;
        signalStrength = 1.0f;
        freezeSignal = 1.0f;
        controlBlocked = false;
        lastUpdateTick = 0;
        forcedNoSignal = false;
        // Also clears level and the calculator cache, so a following tick(Vec3, long) without
        // setLevel reports full strength.
        graceTicksRemaining = RESET_GRACE_TICKS;
        level = null;
        SignalCalculator.invalidateCache();
    }
}

/*
 * Runs a timed boot sequence from one shared instance. start stamps the clock, and each query
 * compares the elapsed time with a 3000 ms logo phase followed by a 1000 ms transition. No timer
 * runs; the phase is worked out on each call, and a call at or past 4000 ms turns the sequence
 * off.
 */
package com.meltanor.client.osd;

import java.util.function.LongSupplier;

/**
 * Manages the boot animation state machine.
 * Pure Java — no MC dependencies, fully unit-testable.
 */
public final class BootStateManager {

    public enum Phase { IDLE, LOGO, TRANSITION }

    private static final BootStateManager INSTANCE = new BootStateManager();

    /** Logo phase duration in milliseconds (3 seconds). */
    static final long LOGO_DURATION_MS = 3000L;
    /** Transition phase duration in milliseconds (1 second). */
    static final long TRANSITION_DURATION_MS = 1000L;

    private long bootStartMs = 0L;
    private boolean active = false;
    LongSupplier clock = System::currentTimeMillis;

    private BootStateManager() {}

    public static BootStateManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        bootStartMs = clock.getAsLong();
        active = true;
    }

    public void reset() {
        active = false;
        bootStartMs = 0L;
    }

    public Phase getPhase() {
        if (!active) return Phase.IDLE;
        long elapsed = clock.getAsLong() - bootStartMs;
        if (elapsed < LOGO_DURATION_MS) return Phase.LOGO;
        // Example: started at 10000, a call at 12500 gives LOGO, at 13200 gives TRANSITION, and at
        // 14000 gives IDLE and sets active to false.
        if (elapsed < LOGO_DURATION_MS + TRANSITION_DURATION_MS) return Phase.TRANSITION;
        active = false;
        return Phase.IDLE;
    }

    public boolean isBootActive() {
        return getPhase() != Phase.IDLE;
    }

    /**
     * This reads active without calling getPhase, so it keeps counting past 4000 until a phase
     * query ends the run.
     */
    public long getElapsedMs() {
        if (!active) return 0L;
        return clock.getAsLong() - bootStartMs;
    }

    public long getTransitionElapsedMs() {
        if (getPhase() != Phase.TRANSITION) return 0L;
        return clock.getAsLong() - bootStartMs - LOGO_DURATION_MS;
    }
}

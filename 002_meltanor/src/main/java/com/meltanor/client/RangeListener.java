package com.meltanor.client;

import java.util.function.Consumer;

/**
 * Listens to controller input and records min/max of every axis
 * over a time window (5 seconds by default).
 */
public class RangeListener {
    /**
     * Default sampling window: 5000 ms, which is 5 seconds.
     */
    public static final long DEFAULT_DURATION_MS = 5000;

    /**
     * One shared listener; starting it again discards the previous window and callback without
     * calling that callback.
     */
    private static final RangeListener instance = new RangeListener();

    private boolean listening = false;
    private float[] minValues;
    private float[] maxValues;
    private long startTime;
    private long durationMs;
    private Consumer<float[]> onComplete;

    public static RangeListener getInstance() { return instance; }

    public void startListening(Consumer<float[]> callback) {
        startListening(callback, DEFAULT_DURATION_MS);
    }

    /**
     * Stops any active InputListener first, so only one of the two listeners samples at a time.
     */
    public void startListening(Consumer<float[]> callback, long duration) {
        // Stop any active InputListener
        InputListener.getInstance().stopListening();

        this.onComplete = callback;
        this.durationMs = duration;
        this.startTime = System.currentTimeMillis();

        ControllerReader reader = ControllerReader.getInstance();
        int count = reader.getAxisCount();
        this.minValues = new float[count];
        this.maxValues = new float[count];

        // Min and max are seeded from the current reading, so an axis resting at 0.3 reports 0.3
        // rather than 0 unless it actually moves there.
        for (int i = 0; i < count; i++) {
            float val = reader.getRawAxisValue(i);
            minValues[i] = val;
            maxValues[i] = val;
        }

        this.listening = true;
    }

    public void stopListening() {
        this.listening = false;
        this.onComplete = null;
    }

    public boolean isListening() { return listening; }

    /**
     * Gets the current progress of the range listener.
     * @return progress from 0.0 to 1.0, or 0 if not listening
     */
    public float getProgress() {
        if (!listening) return 0;
        long elapsed = System.currentTimeMillis() - startTime;
        // For example, 2500 ms of a 5000 ms window gives 0.5; the result is clamped at 1.0 once
        // the window has passed.
        return Math.min(1.0f, (float) elapsed / durationMs);
    }

    /**
     * Gets the remaining time in milliseconds.
     * @return remaining ms, or 0 if not listening
     */
    public long getRemainingMs() {
        if (!listening) return 0;
        long elapsed = System.currentTimeMillis() - startTime;
        return Math.max(0, durationMs - elapsed);
    }

    /**
     * Reads controller axes while listening and records min/max values.
     * Auto-stops after the duration elapses and invokes the callback.
     */
    public void tick() {
        if (!listening || onComplete == null) return;

        // Skip sampling while no physical controller is connected
        ControllerReader reader = ControllerReader.getInstance();
        // The window is wall-clock time, so time spent disconnected still counts toward the
        // duration even though nothing is sampled.
        if (!reader.isPhysicalControllerConnected()) {
            return;
        }

        int count = reader.getAxisCount();
        // Bounded by both counts, so a change in axis count after starting cannot index past the
        // arrays.
        for (int i = 0; i < count && i < minValues.length; i++) {
            float current = reader.getRawAxisValue(i);
            if (current < minValues[i]) minValues[i] = current;
            if (current > maxValues[i]) maxValues[i] = current;
        }

        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed >= durationMs) {
            // Listening is cleared before the callback runs, so the callback may start a new
            // window.
            listening = false;
            float[] result = buildRangeArray();
            onComplete.accept(result);
        }
    }

    /**
     * Builds the output range array.
     * Format: {axis0Min, axis0Max, axis1Min, axis1Max, ...}
     */
    private float[] buildRangeArray() {
        // Two axes give {min0, max0, min1, max1}, an array of length 4.
        int count = minValues.length;
        float[] ranges = new float[count * 2];
        for (int i = 0; i < count; i++) {
            ranges[i * 2] = minValues[i];
            ranges[i * 2 + 1] = maxValues[i];
        }
        return ranges;
    }
}

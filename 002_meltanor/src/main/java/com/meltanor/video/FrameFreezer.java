package com.meltanor.video;

import com.meltanor.FpvConfig;

/**
 * Single shared instance, so frame timing is global rather than per drone.
 */
public class FrameFreezer {
    private static final FrameFreezer instance = new FrameFreezer();
    
    // Frame timing state
    private long lastFrameTime = 0;
    private long currentHoldDuration = 0;
    
    // Base frame interval: 16ms (~60fps)
    private static final long BASE_FRAME_INTERVAL_MS = 16;
    
    private FrameFreezer() {
        reset();
    }
    
    public static FrameFreezer getInstance() {
        return instance;
    }
    
    /**
     * Calculate how long to hold this frame based on signal strength
     * Poor signal = longer holds before next frame update
     */
    public static long calculateHoldDuration(float signalStrength, long baseInterval) {
        // Signal is clamped to [0.05, 1.0]; weaker signal scales the interval up by the configured freeze intensity
        float clampedSignal = Math.max(0.05f, Math.min(1.0f, signalStrength));
        // With signal 0.5 and freeze intensity 2 the factor is 2.0, so a 16ms base holds 32ms. The
        // 0.05 floor caps the factor at 1 + 0.95 × intensity.
        float freezeFactor = 1.0f + (1.0f - clampedSignal) * FpvConfig.getFreezeIntensity();
        
        return (long) (baseInterval * freezeFactor);
    }
    
    /**
     * Apply variation to hold duration
     * Currently disabled - returns the duration unchanged
     */
    public long applyVariation(long baseDuration) {
        return baseDuration;
    }
    
    /**
     * Decide whether the displayed frame should be updated
     * @param signalStrength Signal strength (1.0 = perfect, 0.0 = no signal)
     * @return true if we should update the frame, false to freeze
     */
    public boolean shouldUpdateFrame(float signalStrength) {
        if (signalStrength <= 0.0f) {
            // No signal - completely frozen
            return false;
        }
        
        if (signalStrength >= 1.0f) {
            // Perfect signal - always update immediately
            lastFrameTime = System.currentTimeMillis();
            // This path leaves currentHoldDuration as last set, so a later weak-signal call still
            // compares against that hold.
            return true;
        }
        
        // Calculate how long we should hold this frame
        long currentTime = System.currentTimeMillis();
        long timeSinceLastUpdate = currentTime - lastFrameTime;
        
        // If enough time has passed, update the frame
        if (timeSinceLastUpdate >= currentHoldDuration) {
            lastFrameTime = currentTime;
            
            // Calculate next hold duration based on signal
            long baseHold = calculateHoldDuration(signalStrength, BASE_FRAME_INTERVAL_MS);
            // The hold computed here governs the next call, not this one.
            currentHoldDuration = baseHold;
            
            return true;
        }
        
        return false;
    }
    
    public void reset() {
        // Starting the clock now means the first weak-signal frame waits at least 16ms.
        lastFrameTime = System.currentTimeMillis();
        currentHoldDuration = BASE_FRAME_INTERVAL_MS;
    }
}

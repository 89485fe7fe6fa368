package com.meltanor.video;

public class VideoSignalEffect {
    /**
     * Determine if we should show NO SIGNAL overlay
     */
    public static boolean shouldShowNoSignal(float signalStrength) {
        // Same cutoff at which FrameFreezer stops updating frames.
        return signalStrength <= 0.0f;
    }
}

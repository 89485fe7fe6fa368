package com.meltanor.client.thermal;

/** AGC (Auto Gain Control) display modes. */
public enum AGCMode {
    AUTO,    // Entire viewport histogram
    ROI,     // Region of interest (center reticle)
    MANUAL;  // User-set min/max range

    /**
     * Cycles in declaration order and wraps around, so MANUAL.next() returns AUTO.
     */
    public AGCMode next() { return values()[(ordinal() + 1) % values().length]; }
}

package com.meltanor.client.thermal;

/** Thermal lens focus modes. */
public enum FocusMode {
    OFF,     // No depth-of-field blur
    AUTO,    // Focus on what the camera looks at
    MANUAL;  // User-set focus distance

    /** Cycles in declaration order and wraps around, so MANUAL.next() returns OFF. */
    public FocusMode next() { return values()[(ordinal() + 1) % values().length]; }
}

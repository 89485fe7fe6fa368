package com.meltanor.video;

/**
 * FPV picture presets: the low-res target's size as a fraction of the screen. F7 cycles them in
 * creative; the config stores the name.
 */
public enum VideoResolution {
    RES_10(0.10f),
    RES_15(0.15f),
    RES_20(0.20f),
    RES_25(0.25f),
    RES_33(0.33f),
    RES_50(0.50f);

    private final float scale;

    VideoResolution(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    /** The next preset, wrapping from the largest back to the smallest. */
    public VideoResolution next() {
        VideoResolution[] all = values();
        return all[(ordinal() + 1) % all.length];
    }

    public String getDisplayName() {
        return Math.round(scale * 100) + "%";
    }
}

package com.meltanor.client.thermal;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Non-uniformity correction (NUC) of the thermal sensor. A NUC (key U) clears the fixed-pattern
 * noise; the pattern then drifts back over the following ticks.
 */
@OnlyIn(Dist.CLIENT)
public class NUCManager {

    private static final NUCManager INSTANCE = new NUCManager();

    /** Ticks for the pattern to grow back fully after a NUC (60 s at 20 TPS). */
    static final int DRIFT_TICKS = 1200;

    /** 1 = pattern fully removed, 0 = full fixed-pattern noise. */
    private float fpnReduction = 0.0f;

    NUCManager() {}

    public static NUCManager getInstance() {
        return INSTANCE;
    }

    public void triggerNUC() {
        fpnReduction = 1.0f;
    }

    /** Called every client tick while thermal is on. */
    public void tick() {
        fpnReduction = Math.max(0.0f, fpnReduction - 1.0f / DRIFT_TICKS);
    }

    public float getFpnReduction() {
        return fpnReduction;
    }
}

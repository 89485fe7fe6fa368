/*
 * Holds one shared set of client thermal-view settings: the on/off flag, palette, AGC mode with a
 * manual offset and gain, and focus mode with a manual distance. Each adjust method adds a delta
 * and then clamps, and the manual AGC window is derived from the offset and the gain.
 */
package com.meltanor.client.thermal;

/**
 * 热成像运行时状态。
 */
public class ThermalState {

    private static final ThermalState INSTANCE = new ThermalState();

    private boolean thermalOn = false;
    private PaletteMode palette = PaletteMode.WHITE_HOT;
    private AGCMode agcMode = AGCMode.AUTO;
    private float manualAgcOffset = 0.0f;
    private float manualAgcGain = 0.5f;
    private FocusMode focusMode = FocusMode.AUTO;
    private float manualFocusDistance = 20.0f;

    ThermalState() {}

    public static ThermalState getInstance() {
        return INSTANCE;
    }

    public void toggle() {
        thermalOn = !thermalOn;
    }

    public boolean isActive() {
        return thermalOn;
    }

    public PaletteMode getPalette() {
        return palette;
    }

    public void cyclePalette() {
        palette = palette.next();
    }

    public AGCMode getAgcMode() {
        return agcMode;
    }

    public void cycleAgcMode() {
        agcMode = agcMode.next();
    }

    public float getManualAgcOffset() {
        return manualAgcOffset;
    }

    public void adjustManualAgcOffset(float delta) {
        // The offset is the window centre and is kept in [0, 1], so 0.95 plus 0.1 becomes 1.0.
        manualAgcOffset = Math.max(0.0f, Math.min(1.0f, manualAgcOffset + delta));
    }

    public float getManualAgcGain() {
        return manualAgcGain;
    }

    public void adjustManualAgcGain(float delta) {
        // The gain is the window's half-width and is kept in [0.05, 0.5].
        manualAgcGain = Math.max(0.05f, Math.min(0.5f, manualAgcGain + delta));
    }

    /**
     * 获取手动 AGC 最小温度边界。
     */
    public float getManualAgcMin() {
        // With the defaults (offset 0, gain 0.5), min is max(0, -0.5) = 0 and max is min(1, 0.5) =
        // 0.5.
        return Math.max(0.0f, manualAgcOffset - manualAgcGain);
    }

    /**
     * 获取手动 AGC 最大温度边界。
     */
    public float getManualAgcMax() {
        return Math.min(1.0f, manualAgcOffset + manualAgcGain);
    }

    public FocusMode getFocusMode() {
        return focusMode;
    }

    public void cycleFocusMode() {
        focusMode = focusMode.next();
    }

    public float getManualFocusDistance() {
        return manualFocusDistance;
    }

    public void adjustManualFocusDistance(float delta) {
        // The distance is held between 1 and 256.
        manualFocusDistance = Math.max(1.0f, Math.min(256.0f, manualFocusDistance + delta));
    }
}

/*
 * Holds mutable post-processing state as plain fields behind getters and setters, with no logic of
 * its own, and is handed to each PostProcessPass through apply. Fields start at their declared
 * defaults and change only through the setters.
 */
package com.meltanor.client.thermal;

/**
 * Context holder for post-processing chain and passes
 * Contains all state needed for thermal post-processing effects
 */
public class PostProcessContext {

    // State tracking
    private float agcMin;
    /**
     * agcMax starts at 1.0 and agcMin at 0, so the initial AGC range is [0, 1] until a caller sets
     * it.
     */
    private float agcMax = 1.0f;
    private float smoothedMin;
    /**
     * The smoothed pair also starts at 0 and 1. It is stored apart from agcMin and agcMax, and
     * nothing in this class links the two pairs.
     */
    private float smoothedMax = 1.0f;
    private float ambientTemp;

    // Environmental state
    private float atmosphericAbsorption = 0.003f;
    private float weatherMod = 1.0f;

    // Frame tracking
    private int frameCount;

    // Screen dimensions
    private int screenWidth;
    /**
     * Both screen dimensions start at 0 until set, and the setters accept any int, including zero
     * or negative.
     */
    private int screenHeight;

    // Palette mode
    private PaletteMode palette = PaletteMode.WHITE_HOT;

    // FPN reduction
    private float fpnReduction;

    // Focus distance
    private float focusDistance = 20.0f;

    // AGC mode (auto or manual)
    private AGCMode agcMode = AGCMode.AUTO;

    // Getters and setters

    public float getAgcMin() {
        return agcMin;
    }

    /**
     * Values are stored as given, with no clamping and no ordering check. For example,
     * setAgcMin(2f) with agcMax at 1f leaves min above max.
     */
    public void setAgcMin(float agcMin) {
        this.agcMin = agcMin;
    }

    public float getAgcMax() {
        return agcMax;
    }

    public void setAgcMax(float agcMax) {
        this.agcMax = agcMax;
    }

    public float getSmoothedMin() {
        return smoothedMin;
    }

    public void setSmoothedMin(float smoothedMin) {
        this.smoothedMin = smoothedMin;
    }

    public float getSmoothedMax() {
        return smoothedMax;
    }

    public void setSmoothedMax(float smoothedMax) {
        this.smoothedMax = smoothedMax;
    }

    public float getAmbientTemp() {
        return ambientTemp;
    }

    public void setAmbientTemp(float ambientTemp) {
        this.ambientTemp = ambientTemp;
    }

    public float getAtmosphericAbsorption() {
        return atmosphericAbsorption;
    }

    public void setAtmosphericAbsorption(float atmosphericAbsorption) {
        this.atmosphericAbsorption = atmosphericAbsorption;
    }

    public float getWeatherMod() {
        return weatherMod;
    }

    public void setWeatherMod(float weatherMod) {
        this.weatherMod = weatherMod;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Nothing here increments frameCount; callers advance it only through this setter.
     */
    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public PaletteMode getPalette() {
        return palette;
    }

    /**
     * Any value is stored, including null, with no fallback to the WHITE_HOT default.
     */
    public void setPalette(PaletteMode palette) {
        this.palette = palette;
    }

    public float getFpnReduction() {
        return fpnReduction;
    }

    public void setFpnReduction(float fpnReduction) {
        this.fpnReduction = fpnReduction;
    }

    public float getFocusDistance() {
        return focusDistance;
    }

    public void setFocusDistance(float focusDistance) {
        this.focusDistance = focusDistance;
    }

    public AGCMode getAgcMode() {
        return agcMode;
    }

    /**
     * As with the palette, the mode is stored as given, without falling back to AUTO.
     */
    public void setAgcMode(AGCMode mode) {
        this.agcMode = mode;
    }
}

package com.meltanor.client;

import com.meltanor.entity.DroneEntity;

import java.util.UUID;

/**
 * Client-side battery simulation manager.
 * 
 * FPV drone current draw model:
 * - Hover current scales with (weight)^1.5 up to the reference AUW, then linearly
 * - Max current at full throttle rises linearly with weight above the reference AUW
 * - Voltage sags under load (IR model)
 */
public class BatteryManager {
    /**
     * Single shared instance; the private constructor keeps every caller on this one object.
     */
    private static final BatteryManager instance = new BatteryManager();

    // State
    private int batteryCells = 6;
    private float cellVoltage = 4.2f;
    private float openCircuitVoltage = 4.2f;  // No-load voltage (decreases with usage)
    private int capacityMah = 3300;
    private float usedMahFloat = 0;
    private float currentAmps = 0;
    private float wattage = 0;
    private long lastTickTime = 0;
    private boolean hasBattery = false;  // Default false - server will sync
    private boolean motorsArmed = false;  // Only draw battery when armed
    private java.util.UUID initializedForDrone = null;

    // Voltage constants
    private static final float CELL_VOLTAGE_FULL = 4.2f;
    private static final float CELL_VOLTAGE_EMPTY = 3.3f;

    // Internal resistance per cell (ohms) - lower = less voltage sag
    private static final float IR_PER_CELL_FRESH = 0.008f;   // 8mΩ fresh
    private static final float IR_PER_CELL_EMPTY = 0.020f;   // 20mΩ when empty

    // Smoothing
    private static final float VOLTAGE_SMOOTHING = 0.008f;

    // Weight/efficiency constants
    private static final float REFERENCE_WEIGHT = 1050.0f;       // Reference AUW
    private static final float OPTIMAL_AUW = 1500.0f;
    private static final float MAX_AUW = 3500.0f;                // Maximum practical AUW
    
    // Hover current at the weight breakpoints
    private static final float HOVER_CURRENT_AT_REF = 12.0f;     // A at 1050g hover
    private static final float HOVER_CURRENT_AT_OPTIMAL = 25.0f; // A at 1500g hover
    private static final float HOVER_CURRENT_AT_MAX = 80.0f;     // A at 3500g hover
    
    // Current at max throttle and max weight
    private static final float PEAK_CURRENT = 120.0f;
    private static final float IDLE_CURRENT = 1.5f;              // A at zero throttle

    private BatteryManager() {
    }

    public static BatteryManager getInstance() {
        return instance;
    }

    /**
     * Initialize battery state from drone entity (synced from server).
     */
    public void initFromDrone(DroneEntity drone) {
        if (drone == null || !drone.hasBattery()) {
            this.hasBattery = false;
            this.initializedForDrone = null;
            return;
        }

        // Repeat calls for the drone already loaded return here, so the mAh used so far is kept.
        // Only fullReset, a call without a battery, or a drone with a different value re-runs the setup.
        if (drone.m_20148_().equals(initializedForDrone)) {
            return;  // Already initialized
        }

        BatteryData data = drone.getBattery();
        this.batteryCells = data.getCells();
        this.capacityMah = data.getCapacityMah();
        this.hasBattery = true;
        this.initializedForDrone = drone.m_20148_();

        // Reset state
        reset();
        
        // Sync used mAh from server
        float syncedUsed = drone.getSyncedUsedMah();
        // reset() has already restored a full pack. A synced value of zero or below leaves it
        // full; a positive value replaces the used mAh.
        if (syncedUsed > 0) {
            this.usedMahFloat = syncedUsed;
            // Recalculate cell voltage based on used capacity
            float capacityUsed = usedMahFloat / capacityMah;
            // Linear from 4.2 V empty-free to 3.3 V at full use. Example: 1650 of 3300 mAh used
            // gives 0.5, so 4.2 - 0.5 * 0.9 = 3.75 V per cell.
            this.cellVoltage = CELL_VOLTAGE_FULL - capacityUsed * (CELL_VOLTAGE_FULL - CELL_VOLTAGE_EMPTY);
            this.cellVoltage = Math.max(CELL_VOLTAGE_EMPTY, cellVoltage);
            // The loaded voltage starts at the resting level, so smoothing in tick begins from the
            // synced charge.
            this.openCircuitVoltage = cellVoltage;
        }
    }

    public boolean hasBattery() {
        return hasBattery;
    }

    public void setHasBattery(boolean hasBattery) {
        this.hasBattery = hasBattery;
    }

    /**
     * Set whether motors are armed. Above idle, current is only drawn when armed.
     */
    public void setMotorsArmed(boolean armed) {
        this.motorsArmed = armed;
    }

    /**
     * Update battery state.
     * 
     * @param throttle Input throttle (-1 to 1, where -1 = 0% and 1 = 100%)
     * @param totalWeight Total drone weight in grams
     */
    public void tick(float throttle, float totalWeight) {
        if (!hasBattery) return;

        long now = System.currentTimeMillis();
        // The first tick after reset only records the time. Later ticks charge the whole
        // wall-clock gap since the previous call.
        if (lastTickTime == 0) {
            lastTickTime = now;
            return;
        }
        float dt = (now - lastTickTime) / 1000.0f;
        lastTickTime = now;

        // Calculate throttle percentage (-1 to 1 -> 0 to 1)
        float throttlePct = (throttle + 1.0f) / 2.0f;
        
        // Calculate target current based on throttle and weight
        float hoverCurrent = calculateHoverCurrent(totalWeight);
        float maxCurrent = calculateMaxCurrent(totalWeight);
        
        // Below 1% throttle, or when disarmed, only the idle current is drawn, whatever the
        // weight. Just above 1% the current jumps straight to the hover current.
        if (throttlePct < 0.01f || !motorsArmed) {
            // Not armed or throttle at zero - only draw idle current
            currentAmps = IDLE_CURRENT;
        } else {
            // Ramp from hover to max current using a quadratic throttle curve
            float throttleCurve = throttlePct * throttlePct;
            // Example at 1050 g (12 A hover, 45 A max): throttle 0.5 gives pct 0.75 and curve
            // 0.5625, so 12 + 0.5625 * 33 = 30.6 A.
            currentAmps = hoverCurrent + throttleCurve * (maxCurrent - hoverCurrent);
        }
        
        // Add used mAh
        float mahUsed = (currentAmps * dt * 1000.0f) / 3600.0f;
        // A * s / 3.6 gives mAh; 30 A for 0.05 s adds 0.417 mAh. This is not capped, so it can
        // pass capacity, and isDead relies on that.
        usedMahFloat += mahUsed;

        // Capacity fraction used
        float capacityUsed = usedMahFloat / capacityMah;

        // Open-circuit voltage drops with capacity used (this is the resting voltage)
        openCircuitVoltage = CELL_VOLTAGE_FULL - capacityUsed * (CELL_VOLTAGE_FULL - CELL_VOLTAGE_EMPTY);
        // Once used capacity reaches 100%, the resting voltage holds at 3.3 V.
        openCircuitVoltage = Math.max(CELL_VOLTAGE_EMPTY, openCircuitVoltage);

        // Internal resistance increases as battery depletes
        float ir = IR_PER_CELL_FRESH + (IR_PER_CELL_EMPTY - IR_PER_CELL_FRESH) * Math.min(1.0f, capacityUsed);

        // Calculate loaded voltage using IR model: V_loaded = V_oc - I * R
        float voltageDrop = currentAmps * ir;
        // The drop is per cell; 30 A at the fresh 8 mΩ sags 0.24 V. Resistance stops rising once
        // the pack is fully used.
        float targetVoltage = openCircuitVoltage - voltageDrop;
        targetVoltage = Math.max(CELL_VOLTAGE_EMPTY, targetVoltage);

        // Smooth voltage transition
        cellVoltage += VOLTAGE_SMOOTHING * (targetVoltage - cellVoltage);
        // The smoothing step above is a fixed fraction per call, not scaled by dt, so how fast it
        // settles depends on how often tick runs.
        cellVoltage = Math.max(CELL_VOLTAGE_EMPTY, cellVoltage);

        // Calculate wattage
        float totalVoltage = cellVoltage * batteryCells;
        // Uses the smoothed pack voltage, not the target voltage.
        wattage = totalVoltage * currentAmps;
    }

    /**
     * Calculate weight multiplier for power consumption.
     * Heavier drones need more thrust for same movement = more current.
     * 
     * @param totalWeight Total drone weight in grams
     * @return Power multiplier (1.0 = reference weight, >1.0 = heavier, <1.0 = lighter)
     */
    public static float calculateWeightMultiplier(float totalWeight) {
        // Uses its own 580 g reference, not REFERENCE_WEIGHT. Example: 1160 g gives a ratio of 2
        // and a multiplier of 4.0.
        float refGrams = 580.0f;  // Reference weight for 1.0 multiplier
        float ratio = totalWeight / refGrams;
        return ratio * ratio;  // Quadratic scaling
    }

    /**
     * Calculate hover current based on total weight.
     * Uses (weight/ref)^1.5 scaling up to the reference weight, then linear increases.
     * 
     * @param totalWeight Total drone weight in grams
     * @return Hover current in amps
     */
    public static float calculateHoverCurrent(float totalWeight) {
        // The curve is continuous at 12 A for 1050 g, 25 A for 1500 g and 80 A for 3500 g, and
        // holds at 80 A above that. Example: 525 g gives 12 * 0.5^1.5 = 4.24 A.
        if (totalWeight <= REFERENCE_WEIGHT) {
            // Below reference: lighter = more efficient
            float ratio = totalWeight / REFERENCE_WEIGHT;
            return HOVER_CURRENT_AT_REF * (float) Math.pow(ratio, 1.5);
        } else if (totalWeight <= OPTIMAL_AUW) {
            // Between reference and optimal: linear increase
            float t = (totalWeight - REFERENCE_WEIGHT) / (OPTIMAL_AUW - REFERENCE_WEIGHT);
            return HOVER_CURRENT_AT_REF + t * (HOVER_CURRENT_AT_OPTIMAL - HOVER_CURRENT_AT_REF);
        } else {
            // Above optimal: linear increase to max
            float t = (totalWeight - OPTIMAL_AUW) / (MAX_AUW - OPTIMAL_AUW);
            t = Math.min(t, 1.0f);
            return HOVER_CURRENT_AT_OPTIMAL + t * (HOVER_CURRENT_AT_MAX - HOVER_CURRENT_AT_OPTIMAL);
        }
    }

    /**
     * Calculate max current at full throttle based on weight.
     * 
     * @param totalWeight Total drone weight in grams
     * @return Max current in amps
     */
    public static float calculateMaxCurrent(float totalWeight) {
        // Gives 45 A up to 1050 g, 75 A at 1500 g, and 120 A at 3500 g and beyond.
        if (totalWeight <= REFERENCE_WEIGHT) {
            return 45.0f;  // Fixed max for light drones
        } else if (totalWeight <= OPTIMAL_AUW) {
            // Linear from 45 to 75
            float t = (totalWeight - REFERENCE_WEIGHT) / (OPTIMAL_AUW - REFERENCE_WEIGHT);
            return 45.0f + t * 30.0f;
        } else {
            // Linear from 75 to PEAK_CURRENT at max weight
            float t = (totalWeight - OPTIMAL_AUW) / (MAX_AUW - OPTIMAL_AUW);
            t = Math.min(t, 1.0f);
            return 75.0f + t * (PEAK_CURRENT - 75.0f);
        }
    }

    /**
     * Keeps cells, capacity, hasBattery and the drone association. A zero tick time makes the next
     * tick only re-time.
     */
    public void reset() {
        cellVoltage = CELL_VOLTAGE_FULL;
        openCircuitVoltage = CELL_VOLTAGE_FULL;
        usedMahFloat = 0;
        currentAmps = 0;
        wattage = 0;
        lastTickTime = 0;
    }

    /**
     * Fully reset manager.
     * Clears drone association so next initFromDrone will reinitialize.
     */
    public void fullReset() {
        reset();
        initializedForDrone = null;
    }

    // Accessors
    public float getTotalVoltage() {
        return cellVoltage * batteryCells;
    }

    public float getCellVoltage() {
        return cellVoltage;
    }

    public int getUsedMah() {
        // Truncates, so 12.9 mAh reads as 12.
        return (int) usedMahFloat;
    }

    public float getUsedMahFloat() {
        return usedMahFloat;
    }

    public float getCurrentAmps() {
        return currentAmps;
    }

    public float getWattage() {
        return wattage;
    }

    public int getBatteryPercent() {
        if (capacityMah <= 0) return 0;
        float remaining = 1.0f - (usedMahFloat / capacityMah);
        // Over-used packs clamp to 0. Example: 825 of 3300 mAh used reads 75.
        return Math.max(0, Math.min(100, (int) (remaining * 100)));
    }

    public void setBatteryCells(int cells) {
        this.batteryCells = cells;
    }

    public int getCapacityMah() {
        return capacityMah;
    }

    public boolean isDead() {
        // Always false without a battery. It becomes true as soon as used mAh reaches capacity.
        return hasBattery && usedMahFloat >= capacityMah;
    }
}

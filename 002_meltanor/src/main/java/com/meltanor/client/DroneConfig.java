/*
 * Holds four-channel rate curves (RC rate, super rate, expo), physics tuning values, a 3D-mode
 * flag and a drone name, and keeps each value inside a fixed range through its setters. toNbt
 * writes the rates and the physics values into two nested compound tags. fromNbt reads them back
 * by starting from defaults and passing every stored value through the same setters, so saved
 * out-of-range data is clamped on load and missing keys keep their defaults. equals and hashCode
 * cover every field and compare the arrays by content.
 */
package com.meltanor.client;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;

/**
 * Configuration object for the rate and physics tuning settings.
 * Handles NBT serialization for persistence.
 */
public class DroneConfig {

    // Axis indices
    public static final int CHANNEL_THROTTLE = 0;
    /**
     * These indices pick the slot in each of the three per-channel arrays, which are ordered
     * throttle, yaw, pitch, roll; the accessors accept only 0 to 3.
     */
    public static final int CHANNEL_YAW = 1;
    public static final int CHANNEL_PITCH = 2;
    public static final int CHANNEL_ROLL = 3;

    // === Rate Settings (per channel) ===
    /** RC Rate for each channel (0-2.55 range) */
    private float[] rcRate = {1.00f, 1.15f, 1.15f, 1.15f}; // throttle, yaw, pitch, roll

    /** Super Rate for each channel (0-1.0) */
    private float[] superRate = {0.70f, 0.67f, 0.67f, 0.67f};

    /** Expo for each channel (0-1.0) */
    private float[] expo = {0.00f, 0.00f, 0.00f, 0.00f}; // throttle expo is 0

    // === Physics Settings ===
    /** Motor KV rating (RPM per volt) */
    private float motorKv = 1300.0f;

    /** Propeller diameter in inches */
    private float propDiameter = 9.0f;

    /** Propeller pitch in inches */
    private float propPitch = 4.5f;

    /** Drag coefficient */
    private float dragCoefficient = 1.1f;

    /** Thrust multiplier (applied to calculated thrust) */
    private float thrustMultiplier = 1.0f;

    /** 3D flight mode enabled */
    private boolean flightMode3d = false;

    /** Custom drone name (max 20 characters) */
    private String droneName = "KINDER";

    /**
     * Creates a configuration with the default values.
     */
    public static DroneConfig defaults() {
        // Same as the no-arg constructor, because every default comes from a field initializer.
        return new DroneConfig();
    }

    // === Getters and Setters ===

    public float getRcRate(int channel) {
        // A channel outside 0 to 3 returns a fixed fallback of 1.0 instead of throwing; the super
        // rate and expo getters do the same with their own fallbacks.
        if (channel >= 0 && channel < 4) {
            return rcRate[channel];
        }
        return 1.0f;
    }

    public void setRcRate(int channel, float value) {
        // A channel outside 0 to 3 is silently ignored. The value is clamped, so 3.0 is stored as
        // 2.55 and -0.2 as 0.
        if (channel >= 0 && channel < 4) {
            rcRate[channel] = clamp(value, 0.0f, 2.55f);
        }
    }

    public float getSuperRate(int channel) {
        if (channel >= 0 && channel < 4) {
            return superRate[channel];
        }
        return 0.7f;
    }

    public void setSuperRate(int channel, float value) {
        if (channel >= 0 && channel < 4) {
            superRate[channel] = clamp(value, 0.0f, 1.0f);
        }
    }

    public float getExpo(int channel) {
        if (channel >= 0 && channel < 4) {
            return expo[channel];
        }
        return 0.0f;
    }

    public void setExpo(int channel, float value) {
        if (channel >= 0 && channel < 4) {
            expo[channel] = clamp(value, 0.0f, 1.0f);
        }
    }

    public float getMotorKv() {
        return motorKv;
    }

    public void setMotorKv(float value) {
        // Each physics setter clamps to its own fixed bounds; for example, 5000 is stored as 3000
        // and 500 as 800.
        this.motorKv = clamp(value, 800.0f, 3000.0f);
    }

    public float getPropDiameter() {
        return propDiameter;
    }

    public void setPropDiameter(float value) {
        this.propDiameter = clamp(value, 3.0f, 12.0f);
    }

    public float getPropPitch() {
        return propPitch;
    }

    public void setPropPitch(float value) {
        this.propPitch = clamp(value, 2.0f, 8.0f);
    }

    public float getDragCoefficient() {
        return dragCoefficient;
    }

    public void setDragCoefficient(float value) {
        this.dragCoefficient = clamp(value, 0.5f, 2.0f);
    }

    public float getThrustMultiplier() {
        return thrustMultiplier;
    }

    public void setThrustMultiplier(float value) {
        this.thrustMultiplier = clamp(value, 0.5f, 2.0f);
    }

    public boolean isFlightMode3d() {
        return flightMode3d;
    }

    public void setFlightMode3d(boolean value) {
        this.flightMode3d = value;
    }

    public String getDroneName() {
        return droneName;
    }

    public void setDroneName(String value) {
        // A null value or one longer than 20 characters is rejected and the current name is kept.
        // An empty string resets the name to the default.
        if (value != null && value.length() <= 20) {
            this.droneName = value.isEmpty() ? "KINDER" : value;
        }
    }

    /**
     * Clamps a value between min and max.
     */
    private static float clamp(float value, float min, float max) {
        // Requires min <= max. A NaN value comes back as NaN, because Math.min and Math.max return
        // NaN when either argument is NaN.
        return Math.max(min, Math.min(max, value));
    }

    // === NBT Serialization ===

    /**
     * Serializes this config to NBT for persistence.
     */
    public CompoundTag toNbt() {
        // fromNbt expects this layout: a "rates" compound with three four-element lists and a
        // "physics" compound with scalar values.
        CompoundTag tag = new CompoundTag();

        // Rates
        CompoundTag rates = new CompoundTag();
        rates.m_128365_("rcRate", floatArrayToList(rcRate));
        rates.m_128365_("superRate", floatArrayToList(superRate));
        rates.m_128365_("expo", floatArrayToList(expo));
        tag.m_128365_("rates", rates);

        // Physics
        CompoundTag physics = new CompoundTag();
        physics.m_128350_("motorKv", motorKv);
        physics.m_128350_("propDiameter", propDiameter);
        physics.m_128350_("propPitch", propPitch);
        physics.m_128350_("dragCoefficient", dragCoefficient);
        physics.m_128350_("thrustMultiplier", thrustMultiplier);
        physics.m_128379_("flightMode3d", flightMode3d);
        physics.m_128359_("droneName", droneName);
        tag.m_128365_("physics", physics);

        return tag;
    }

    /**
     * Deserializes a config from NBT.
     */
    public static DroneConfig fromNbt(CompoundTag tag) {
        // Starting from a fresh default config is what lets any absent key or section keep its
        // default value.
        DroneConfig config = new DroneConfig();

        if (tag == null) {
            // A null tag yields a plain default config rather than an exception.
            return config;
        }

        // Rates
        if (tag.m_128425_("rates", 10)) {
            CompoundTag rates = tag.m_128469_("rates");
            if (rates.m_128441_("rcRate")) {
                // The list is padded to four entries. A stored list of two elements gives {a, b,
                // 0, 0}, so pitch and roll become 0 (clamped) rather than their defaults.
                float[] arr = listToFloatArray(rates.m_128437_("rcRate", 5), 4);
                for (int i = 0; i < 4; i++) config.setRcRate(i, arr[i]);
            }
            if (rates.m_128441_("superRate")) {
                float[] arr = listToFloatArray(rates.m_128437_("superRate", 5), 4);
                for (int i = 0; i < 4; i++) config.setSuperRate(i, arr[i]);
            }
            if (rates.m_128441_("expo")) {
                float[] arr = listToFloatArray(rates.m_128437_("expo", 5), 4);
                for (int i = 0; i < 4; i++) config.setExpo(i, arr[i]);
            }
        }

        // Physics
        if (tag.m_128425_("physics", 10)) {
            CompoundTag physics = tag.m_128469_("physics");
            // Each value goes through its setter, so a hand-edited motorKv of 10000 loads as 3000.
            if (physics.m_128441_("motorKv")) config.setMotorKv(physics.m_128457_("motorKv"));
            if (physics.m_128441_("propDiameter")) config.setPropDiameter(physics.m_128457_("propDiameter"));
            if (physics.m_128441_("propPitch")) config.setPropPitch(physics.m_128457_("propPitch"));
            if (physics.m_128441_("dragCoefficient"))
                config.setDragCoefficient(physics.m_128457_("dragCoefficient"));
            if (physics.m_128441_("thrustMultiplier"))
                config.setThrustMultiplier(physics.m_128457_("thrustMultiplier"));
            if (physics.m_128441_("flightMode3d"))
                config.setFlightMode3d(physics.m_128471_("flightMode3d"));
            if (physics.m_128441_("droneName"))
                config.setDroneName(physics.m_128461_("droneName"));
        }

        return config;
    }

    // === Helper Methods ===

    private static ListTag floatArrayToList(float[] arr) {
        ListTag list = new ListTag();
        for (float f : arr) {
            list.add(FloatTag.m_128566_(f));
        }
        return list;
    }

    private static float[] listToFloatArray(ListTag list, int size) {
        float[] arr = new float[size];
        // Entries beyond size are dropped, and slots past the list's length stay at 0.0.
        for (int i = 0; i < Math.min(list.size(), size); i++) {
            arr[i] = list.m_128775_(i);
        }
        return arr;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DroneConfig that = (DroneConfig) o;
        // Float.compare treats NaN as equal to itself and tells 0.0 apart from -0.0, so equality
        // matches hashing of boxed floats.
        return Float.compare(that.motorKv, motorKv) == 0 &&
               Float.compare(that.propDiameter, propDiameter) == 0 &&
               Float.compare(that.propPitch, propPitch) == 0 &&
               Float.compare(that.dragCoefficient, dragCoefficient) == 0 &&
               Float.compare(that.thrustMultiplier, thrustMultiplier) == 0 &&
               flightMode3d == that.flightMode3d &&
               Objects.equals(droneName, that.droneName) &&
               Arrays.equals(rcRate, that.rcRate) &&
               Arrays.equals(superRate, that.superRate) &&
               Arrays.equals(expo, that.expo);
    }

    @Override
    public int hashCode() {
        // The arrays are folded in with Arrays.hashCode rather than passed to Objects.hash. An
        // array's own hashCode is identity-based, so this keeps hashCode consistent with the
        // content-based Arrays.equals in equals.
        int result = Objects.hash(motorKv, propDiameter, propPitch, dragCoefficient, thrustMultiplier, flightMode3d, droneName);
        result = 31 * result + Arrays.hashCode(rcRate);
        result = 31 * result + Arrays.hashCode(superRate);
        result = 31 * result + Arrays.hashCode(expo);
        return result;
    }
}

/*
 * Stores one joystick's settings as mutable fields: which axis feeds each flight channel, how
 * arming is read, per-axis calibration ranges, deadzone, the preferred device, and per-channel
 * rate, super rate, expo and inversion. Setters for deadzone, rates, super rates and expo clamp
 * their input to fixed ranges. Setters for axes and channels ignore unknown indices. Getters
 * return fixed defaults for indices they do not recognise. Per-channel values are reached either
 * through the index-based accessors keyed by the CHANNEL_ constants or, for inversion, through
 * named accessors that share the same fields.
 */
package com.meltanor.client;

/**
 * Controller configuration for a specific joystick.
 * Stores axis mappings, button assignments, calibration, and deadzone settings.
 */
public class ControllerConfig {
    // Channel indices for per-channel rates and inversion
    public static final int CHANNEL_THROTTLE = 0;
    /**
     * These indices 0 to 3 are the only keys the index-based rate, expo and inversion accessors
     * act on. Any other value leaves every setter without effect and makes each getter return its
     * default.
     */
    public static final int CHANNEL_YAW = 1;
    public static final int CHANNEL_PITCH = 2;
    public static final int CHANNEL_ROLL = 3;
    
    // Primary axis/button assignments
    private int throttleChannel = 1;
    /**
     * These fields hold axis indices, with default axes 1 for throttle, 0 for yaw, 3 for pitch and
     * 2 for roll. Their setters store any int without range checks.
     */
    private int yawChannel = 0;
    private int pitchChannel = 3;
    private int rollChannel = 2;
    /**
     * The arm input is read from armButton when armIsButton is true and from axis armChannel
     * otherwise. Both fields are kept independently, so switching modes keeps the other
     * assignment.
     */
    private int armButton = 0;
    private int armChannel = 0;           // Axis index for arm switch (0-7)
    private boolean armIsButton = true;   // true = use button, false = use axis
    private boolean invertArm = false;
    
    // Axis calibration (min/max for each axis  0-7)
    // Stored as: [min0, max0, min1, max1, min2, max2, ..., min7, max7]
    private float[] axisRange = {
        -1.0f, 1.0f,  // Axis 0
        -1.0f, 1.0f,  // Axis 1
        -1.0f, 1.0f,  // Axis 2
        -1.0f, 1.0f,  // Axis 3
        -1.0f, 1.0f,  // Axis 4
        -1.0f, 1.0f,  // Axis 5
        -1.0f, 1.0f,  // Axis 6
        -1.0f, 1.0f   // Axis 7
    };
    
    // Axis inversion
    private boolean invertThrottle = false;
    private boolean invertYaw = false;
    private boolean invertPitch = false;
    private boolean invertRoll = false;
    
    // Deadzone (0.0 - 1.0)
    private float deadzone = 0.05f;
    
    // Preferred Joystick (Persistence)
    private String preferredJoystickGuid = "";
    private String preferredJoystickName = "";
    
    // Rates
    private float throttleRcRate = 1.0f;
    private float yawRcRate = 0.6f;
    private float pitchRcRate = 0.6f;
    private float rollRcRate = 0.6f;

    private float throttleSuperRate = 0.7f;
    private float yawSuperRate = 0.67f;
    private float pitchSuperRate = 0.67f;
    private float rollSuperRate = 0.67f;

    private float throttleExpo = 0.0f;
    private float yawExpo = 0.15f;
    private float pitchExpo = 0.15f;
    private float rollExpo = 0.15f;

    public int getThrottleChannel() {
        return throttleChannel;
    }

    public void setThrottleChannel(int throttleChannel) {
        this.throttleChannel = throttleChannel;
    }

    public int getYawChannel() {
        return yawChannel;
    }

    public void setYawChannel(int yawChannel) {
        this.yawChannel = yawChannel;
    }

    public int getPitchChannel() {
        return pitchChannel;
    }

    public void setPitchChannel(int pitchChannel) {
        this.pitchChannel = pitchChannel;
    }

    public int getRollChannel() {
        return rollChannel;
    }

    public void setRollChannel(int rollChannel) {
        this.rollChannel = rollChannel;
    }

    public int getArmButton() {
        return armButton;
    }

    public void setArmButton(int armButton) {
        this.armButton = armButton;
    }
    
    public int getArmChannel() {
        return armChannel;
    }

    public void setArmChannel(int armChannel) {
        this.armChannel = armChannel;
    }
    
    public boolean isArmIsButton() {
        return armIsButton;
    }

    public void setArmIsButton(boolean armIsButton) {
        this.armIsButton = armIsButton;
    }

    public boolean isInvertArm() {
        return invertArm;
    }

    public void setInvertArm(boolean invertArm) {
        this.invertArm = invertArm;
    }

    /**
     * Returns the live array rather than a copy, so writes into it change this config's
     * calibration directly.
     */
    public float[] getAxisRange() {
        return axisRange;
    }

    public void setAxisRange(float[] range) {
        // The length 16 covers eight axes with a min and a max each. A null array or one of any
        // other length is ignored and the previous ranges stay. An accepted array is stored by
        // reference, so the caller's later writes show up here.
        if (range != null && range.length == 16) {
            this.axisRange = range;
        }
    }

    public float getAxisMin(int axis) {
        if (axis >= 0 && axis < 8) {
            // Axis n keeps its min at index 2n and its max at 2n+1. For example, axis 3 reads
            // index 6 for min and index 7 for max.
            return axisRange[axis * 2];
        }
        // For an axis outside 0 to 7, this returns the uncalibrated default of -1.0, and
        // getAxisMax returns 1.0. The matching setters do nothing for such an axis.
        return -1.0f;
    }

    public float getAxisMax(int axis) {
        if (axis >= 0 && axis < 8) {
            return axisRange[axis * 2 + 1];
        }
        return 1.0f;
    }

    public void setAxisMin(int axis, float min) {
        if (axis >= 0 && axis < 8) {
            axisRange[axis * 2] = min;
        }
    }

    public void setAxisMax(int axis, float max) {
        if (axis >= 0 && axis < 8) {
            axisRange[axis * 2 + 1] = max;
        }
    }

    public boolean isInvertThrottle() {
        return invertThrottle;
    }

    public void setInvertThrottle(boolean invertThrottle) {
        this.invertThrottle = invertThrottle;
    }

    public boolean isInvertYaw() {
        return invertYaw;
    }

    public void setInvertYaw(boolean invertYaw) {
        this.invertYaw = invertYaw;
    }

    public boolean isInvertPitch() {
        return invertPitch;
    }

    public void setInvertPitch(boolean invertPitch) {
        this.invertPitch = invertPitch;
    }

    public boolean isInvertRoll() {
        return invertRoll;
    }

    public void setInvertRoll(boolean invertRoll) {
        this.invertRoll = invertRoll;
    }

    public float getDeadzone() {
        return deadzone;
    }

    public void setDeadzone(float deadzone) {
        // Clamped to 0 to 1, so 1.5 is stored as 1 and -0.2 as 0.
        this.deadzone = Math.max(0, Math.min(1, deadzone));
    }

    public String getPreferredJoystickGuid() {
        return preferredJoystickGuid;
    }

    public void setPreferredJoystickGuid(String guid) {
        // A null input is stored as an empty string, so the preferred-joystick getters never
        // return null.
        this.preferredJoystickGuid = guid != null ? guid : "";
    }
    
    public String getPreferredJoystickName() {
        return preferredJoystickName;
    }

    public void setPreferredJoystickName(String name) {
        this.preferredJoystickName = name != null ? name : "";
    }

    // Rate getters/setters
    public float getRcRate(int channel) {
        // An unknown channel returns 1.0 here, 0.7 from getSuperRate and 0.0 from getExpo.
        return switch (channel) {
            case CHANNEL_THROTTLE -> throttleRcRate;
            case CHANNEL_YAW -> yawRcRate;
            case CHANNEL_PITCH -> pitchRcRate;
            case CHANNEL_ROLL -> rollRcRate;
            default -> 1.0f;
        };
    }

    public void setRcRate(int channel, float value) {
        // The value is clamped to 0 to 2.55 before the switch, so 3.0 becomes 2.55. For an unknown
        // channel the clamped value is simply discarded.
        value = Math.max(0, Math.min(2.55f, value));
        switch (channel) {
            case CHANNEL_THROTTLE -> throttleRcRate = value;
            case CHANNEL_YAW -> yawRcRate = value;
            case CHANNEL_PITCH -> pitchRcRate = value;
            case CHANNEL_ROLL -> rollRcRate = value;
        }
    }

    public float getSuperRate(int channel) {
        return switch (channel) {
            case CHANNEL_THROTTLE -> throttleSuperRate;
            case CHANNEL_YAW -> yawSuperRate;
            case CHANNEL_PITCH -> pitchSuperRate;
            case CHANNEL_ROLL -> rollSuperRate;
            default -> 0.7f;
        };
    }

    public void setSuperRate(int channel, float value) {
        // Super rate is clamped to 0 to 1. For example, 1.2 is stored as 1.0.
        value = Math.max(0, Math.min(1, value));
        switch (channel) {
            case CHANNEL_THROTTLE -> throttleSuperRate = value;
            case CHANNEL_YAW -> yawSuperRate = value;
            case CHANNEL_PITCH -> pitchSuperRate = value;
            case CHANNEL_ROLL -> rollSuperRate = value;
        }
    }

    public float getExpo(int channel) {
        return switch (channel) {
            case CHANNEL_THROTTLE -> throttleExpo;
            case CHANNEL_YAW -> yawExpo;
            case CHANNEL_PITCH -> pitchExpo;
            case CHANNEL_ROLL -> rollExpo;
            default -> 0.0f;
        };
    }

    public void setExpo(int channel, float value) {
        // Expo uses the same 0 to 1 clamp, and an unknown channel leaves every field unchanged.
        value = Math.max(0, Math.min(1, value));
        switch (channel) {
            case CHANNEL_THROTTLE -> throttleExpo = value;
            case CHANNEL_YAW -> yawExpo = value;
            case CHANNEL_PITCH -> pitchExpo = value;
            case CHANNEL_ROLL -> rollExpo = value;
        }
    }

    // Inversion getter/setter using channel index
    public boolean isInverted(int channel) {
        // Reads the same boolean fields as the named isInvertX accessors, so both ways of reading
        // inversion always agree.
        return switch (channel) {
            case CHANNEL_THROTTLE -> invertThrottle;
            case CHANNEL_YAW -> invertYaw;
            case CHANNEL_PITCH -> invertPitch;
            case CHANNEL_ROLL -> invertRoll;
            default -> false;
        };
    }

    public void setInverted(int channel, boolean invert) {
        // Writes the same fields as the named setInvertX setters. An index outside the four
        // channels changes nothing.
        switch (channel) {
            case CHANNEL_THROTTLE -> invertThrottle = invert;
            case CHANNEL_YAW -> invertYaw = invert;
            case CHANNEL_PITCH -> invertPitch = invert;
            case CHANNEL_ROLL -> invertRoll = invert;
        }
    }
}

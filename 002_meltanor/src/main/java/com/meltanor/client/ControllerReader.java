/*
 * Turns player input into four flight sticks (throttle, yaw, pitch, roll), each in [-1, 1], from
 * either a bound GLFW joystick or W/S/A/D keys acting as a virtual controller. init loads
 * settings, registers a GLFW connect/disconnect callback and looks for the joystick whose GUID
 * matches the saved preferred GUID. After that, poll must run every frame to refresh the axis and
 * button arrays and the four sticks, which the static getters and the arm logic read.
 * handleArmToggle turns a rising edge on the arm channel into arming or disarming the linked
 * drone. The static helpers at the end forward channel and range detection to InputListener and
 * RangeListener.
 */
package com.meltanor.client;

import com.meltanor.FPVMod;
import com.meltanor.FpvConfig;
import com.meltanor.client.osd.BootStateManager;
import com.meltanor.entity.DroneEntity;
import com.meltanor.item.FpvGogglesItem;
import com.meltanor.physics.PhysicsState;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWGamepadState;
import org.lwjgl.glfw.GLFWJoystickCallback;

public class ControllerReader {
    
    /**
     * Single shared instance; the static stick getters read their values through it.
     */
    private static final ControllerReader instance = new ControllerReader();
    /**
     * Static and replaceable through setConfig; the callback lambda and every poll read this field
     * anew, so a swapped config applies from the next event or frame.
     */
    private static ControllerConfig config = new ControllerConfig();
    
    /**
     * -1 means no joystick is bound; poll then rescans on every call and drives the sticks from
     * the keyboard.
     */
    private int connectedJoystick = -1;
    
    /**
     * Fixed-size buffers; actualAxisCount and actualButtonCount record how many entries the last
     * read filled, and entries beyond that keep whatever was written earlier.
     */
    private float[] axes = new float[16];
    private boolean[] buttons = new boolean[32];
    
    /**
     * Arm state seen on the previous checkArmToggle call, used to detect the false-to-true edge.
     */
    private boolean lastArmState = false;
    private int actualAxisCount = 0;
    private int actualButtonCount = 0;
    
    private float throttle = 0;
    private float yaw = 0;
    private float pitch = 0;
    private float roll = 0;

    // Keyboard / mouse input state (virtual controller)
    // Throttle starts at -1 (minimum throttle)
    private float keyboardThrottle = -1.0f;
    private float keyboardYaw = 0.0f;

    /**
     * Units per second: holding W moves throttle from -1 to +1 (a span of 2) in 5 seconds.
     */
    private static final float THROTTLE_RAMP_SPEED = 0.4f;
    /**
     * Yaw reaches full deflection from centre in 0.5 s; with no key held it falls from 1 to 0 in
     * about 0.29 s.
     */
    private static final float YAW_RAMP_SPEED = 2.0f;
    private static final float YAW_DECAY_SPEED = 3.5f;

    // Timestamp used to compute real frame delta
    // 0 = not yet initialized (first frame fallback)
    private long lastKbmNanos = 0;

    /**
     * Kept in a field so cleanup can free the native callback.
     */
    private GLFWJoystickCallback joystickCallback;
    
    private ControllerReader() {}
    
    public static ControllerReader getInstance() {
        return instance;
    }
    
    public static ControllerConfig getConfig() {
        return config;
    }
    
    public static void setConfig(ControllerConfig newConfig) {
        config = newConfig;
    }
    
    public void init(long windowHandle) {
        SettingsLoader.loadAll(config);

        // Only a connect whose GUID equals the preferred GUID binds; any other device's connect is
        // ignored, and only a disconnect of the bound jid hands control to the keyboard.
        joystickCallback = GLFWJoystickCallback.create((jid, event) -> {
            if (event == GLFW.GLFW_CONNECTED) {
                String guid = GLFW.glfwGetJoystickGUID(jid);
                String preferred = config.getPreferredJoystickGuid();
                // An empty preferred GUID means no device is ever bound automatically.
                if (!preferred.isEmpty() && preferred.equals(guid)) {
                    connectedJoystick = jid;
                }
            } else if (event == GLFW.GLFW_DISCONNECTED) {
                if (connectedJoystick == jid) {
                    // Carry current controller position into the keyboard virtual controller
                    // so the drone does not snap back to default values
                    keyboardThrottle = throttle;
                    keyboardYaw = yaw;
                    lastKbmNanos = 0; // force 16ms dt on first KBM frame
                    connectedJoystick = -1;
                }
            }
        });
        GLFW.glfwSetJoystickCallback(joystickCallback);

        // Picks up a device already plugged in before the callback existed, since the callback
        // only reports later events.
        detectJoystick();
    }

    public void saveConfig() {
        SettingsLoader.saveAll(config);
    }
    
    private void detectJoystick() {
        connectedJoystick = resolvePreferredJid();
    }

    /**
     * Returns the lowest present jid whose GUID equals the preferred one, so of two identical
     * devices sharing a GUID the lower id wins; returns -1 when nothing matches or no preference
     * is stored.
     */
    private int resolvePreferredJid() {
        String preferred = config.getPreferredJoystickGuid();
        if (preferred.isEmpty()) return -1;

        for (int jid = GLFW.GLFW_JOYSTICK_1; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
            if (GLFW.glfwJoystickPresent(jid)) {
                String guid = GLFW.glfwGetJoystickGUID(jid);
                if (preferred.equals(guid)) {
                    return jid;
                }
            }
        }
        return -1;
    }

    /**
     * A null GUID or name is stored as an empty string; the jid is still bound directly here even
     * though a later rescan would not find it again.
     */
    public void bindToJid(int jid) {
        String guid = GLFW.glfwGetJoystickGUID(jid);
        String name = GLFW.glfwGetJoystickName(jid);
        config.setPreferredJoystickGuid(guid != null ? guid : "");
        config.setPreferredJoystickName(name != null ? name : "");
        SettingsLoader.saveControllerConfig(config);
        connectedJoystick = jid;
    }

    /**
     * With the preference cleared, the per-frame rescan in poll keeps resolving to -1, so the
     * keyboard stays in control until a new bind.
     */
    public void clearPreferredDevice() {
        config.setPreferredJoystickGuid("");
        config.setPreferredJoystickName("");
        SettingsLoader.saveControllerConfig(config);
        connectedJoystick = -1;
    }

    /**
     * Static read that leaves instance state untouched: uses the standardized gamepad mapping when
     * GLFW has one, otherwise the raw joystick axes; unfilled slots stay 0, and all 16 stay 0 if
     * neither source answers.
     */
    public static float[] readAxes(int jid) {
        float[] result = new float[16];
        boolean gotData = false;

        if (GLFW.glfwJoystickIsGamepad(jid)) {
            GLFWGamepadState state = GLFWGamepadState.create();
            if (GLFW.glfwGetGamepadState(jid, state)) {
                FloatBuffer axesBuf = state.axes();
                int count = Math.min(axesBuf.limit(), result.length);
                for (int i = 0; i < count; i++) {
                    result[i] = axesBuf.get(i);
                }
                gotData = true;
            }
        }

        if (!gotData) {
            FloatBuffer axisBuffer = GLFW.glfwGetJoystickAxes(jid);
            if (axisBuffer != null) {
                int count = Math.min(axisBuffer.limit(), result.length);
                for (int i = 0; i < count; i++) {
                    result[i] = axisBuffer.get(i);
                }
            }
        }

        return result;
    }

    /**
     * Same two-source order as readAxes; a slot is true only when its byte equals GLFW_PRESS.
     */
    public static boolean[] readButtons(int jid) {
        boolean[] result = new boolean[32];
        boolean gotData = false;

        if (GLFW.glfwJoystickIsGamepad(jid)) {
            GLFWGamepadState state = GLFWGamepadState.create();
            if (GLFW.glfwGetGamepadState(jid, state)) {
                ByteBuffer buttonsBuf = state.buttons();
                int count = Math.min(buttonsBuf.limit(), result.length);
                for (int i = 0; i < count; i++) {
                    result[i] = buttonsBuf.get(i) == GLFW.GLFW_PRESS;
                }
                gotData = true;
            }
        }

        if (!gotData) {
            ByteBuffer buttonBuffer = GLFW.glfwGetJoystickButtons(jid);
            if (buttonBuffer != null) {
                int count = Math.min(buttonBuffer.limit(), result.length);
                for (int i = 0; i < count; i++) {
                    result[i] = buttonBuffer.get(i) == GLFW.GLFW_PRESS;
                }
            }
        }

        return result;
    }

    public void poll() {
        // Re-scan if no controller selected yet
        if (connectedJoystick == -1) {
            // Scans every joystick id each frame while unbound, so a preferred device that appears
            // without a callback event is still found.
            detectJoystick();
        }

        // Use physical controller only when one is detected AND KBM is not forced
        if (connectedJoystick != -1 && !FpvConfig.isForceKbm()) {
            boolean gotData = false;

            // The gamepad mapping gives a standard axis and button layout; raw data is used only
            // when no mapped state was read.
            if (GLFW.glfwJoystickIsGamepad(connectedJoystick)) {
                GLFWGamepadState state = GLFWGamepadState.create();
                if (GLFW.glfwGetGamepadState(connectedJoystick, state)) {
                    FloatBuffer axesBuf = state.axes();
                    actualAxisCount = Math.min(axesBuf.limit(), axes.length);
                    for (int i = 0; i < actualAxisCount; i++) {
                        axes[i] = axesBuf.get(i);
                    }
                    ByteBuffer buttonsBuf = state.buttons();
                    actualButtonCount = Math.min(buttonsBuf.limit(), buttons.length);
                    for (int i = 0; i < actualButtonCount; i++) {
                        buttons[i] = buttonsBuf.get(i) == GLFW.GLFW_PRESS;
                    }
                    gotData = true;
                }
            }

            // If a raw buffer comes back null, the matching array and count keep their previous
            // contents.
            if (!gotData) {
                FloatBuffer axisBuffer = GLFW.glfwGetJoystickAxes(connectedJoystick);
                if (axisBuffer != null) {
                    actualAxisCount = Math.min(axisBuffer.limit(), axes.length);
                    for (int i = 0; i < actualAxisCount; i++) {
                        axes[i] = axisBuffer.get(i);
                    }
                }
                ByteBuffer buttonBuffer = GLFW.glfwGetJoystickButtons(connectedJoystick);
                if (buttonBuffer != null) {
                    actualButtonCount = Math.min(buttonBuffer.limit(), buttons.length);
                    for (int i = 0; i < actualButtonCount; i++) {
                        buttons[i] = buttonBuffer.get(i) == GLFW.GLFW_PRESS;
                    }
                }
            }

            // Each stick goes through the per-channel calibration, inversion and deadzone in
            // processCalibratedAxis.
            throttle = processCalibratedAxis(config.getThrottleChannel(), config.isInvertThrottle());
            yaw = processCalibratedAxis(config.getYawChannel(), config.isInvertYaw());
            pitch = processCalibratedAxis(config.getPitchChannel(), config.isInvertPitch());
            roll = processCalibratedAxis(config.getRollChannel(), config.isInvertRoll());
        } else {
            // Use real frame delta, capped at 50ms
            long now = System.nanoTime();
            // Example: a 10 ms gap gives dt 0.01, while a 200 ms stall is capped at 0.05, so
            // throttle moves at most 0.02 on the frame after a pause.
            float dt = (lastKbmNanos == 0)
                    ? 0.016f
                    : Math.min((now - lastKbmNanos) / 1_000_000_000f, 0.05f);
            lastKbmNanos = now;

            // Updates keyboardThrottle and keyboardYaw before they are copied into the sticks
            // below.
            updateKeyboardInput(dt);

            // Throttle range: -1 (off) to +1 (full)
            throttle = keyboardThrottle;
            // Yaw mapped to horizontal axis
            yaw = keyboardYaw;
            // No pitch/roll axes on keyboard
            pitch = 0f;
            roll = 0f;
        }
    }

    /**
     * W and S together cancel; throttle holds its value when neither is pressed, whereas yaw
     * returns toward zero when neither or both of A and D are held.
     */
    private void updateKeyboardInput(float dt) {
        Minecraft mc = Minecraft.m_91087_();
        long window = mc.m_91268_().m_85439_();

        // Raw GLFW key state for W/S
        boolean wDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_W) == GLFW.GLFW_PRESS;
        boolean sDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_S) == GLFW.GLFW_PRESS;

        if (wDown && !sDown) {
            keyboardThrottle += THROTTLE_RAMP_SPEED * dt;
        } else if (sDown && !wDown) {
            keyboardThrottle -= THROTTLE_RAMP_SPEED * dt;
        }
        keyboardThrottle = clamp(keyboardThrottle, -1f, 1f);

        boolean aDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_A) == GLFW.GLFW_PRESS;
        boolean dDown = GLFW.glfwGetKey(window, GLFW.GLFW_KEY_D) == GLFW.GLFW_PRESS;

        if (aDown && !dDown) {
            // Example: from 0 with dt 0.016 the yaw steps 2.0 × 0.016 = 0.032 toward -1.
            keyboardYaw = moveToward(keyboardYaw, -1f, YAW_RAMP_SPEED * dt);
        } else if (dDown && !aDown) {
            keyboardYaw = moveToward(keyboardYaw, 1f, YAW_RAMP_SPEED * dt);
        } else {
            // Example: 0.5 with dt 0.016 drops by 0.056 to 0.444.
            keyboardYaw = decayToZero(keyboardYaw, YAW_DECAY_SPEED * dt);
        }
        keyboardYaw = clamp(keyboardYaw, -1f, 1f);
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Moves toward zero by amount but stops at zero instead of crossing it.
     */
    private static float decayToZero(float value, float amount) {
        if (value > 0) return Math.max(0f, value - amount);
        if (value < 0) return Math.min(0f, value + amount);
        return 0f;
    }

    /**
     * Snaps to target when it is within maxDelta, otherwise steps exactly maxDelta toward it, so
     * it never overshoots.
     */
    private static float moveToward(float current, float target, float maxDelta) {
        if (Math.abs(target - current) <= maxDelta) {
            return target;
        }
        return current + Math.signum(target - current) * maxDelta;
    }
    
    /**
     * A channel outside 0..15, such as -1, yields 0 instead of an index error.
     */
    private float getRawAxis(int channel) {
        if (channel < 0 || channel >= axes.length) return 0f;
        return axes[channel];
    }
    
    /**
     * Maps the calibrated range [min, max] onto [-1, 1], applies inversion, then rescales past the
     * deadzone. Example: min -0.8, max 0.8, raw 0.4 gives d 1.2, p 0.75, normalized 0.5; with
     * deadzone 0.1 the result is (0.5 - 0.1) / 0.9 ≈ 0.444.
     */
    private float processCalibratedAxis(int channel, boolean invert) {
        float raw = getRawAxis(channel);
        
        float min = config.getAxisMin(channel);
        float max = config.getAxisMax(channel);
        
        // A near-zero span, such as an uncalibrated channel with min equal to max, falls back to
        // the full -1..1 range so the division below stays finite.
        if (Math.abs(max - min) < 0.001f) {
            min = -1.0f;
            max = 1.0f;
        }
        
        // Readings outside the calibrated range return full deflection at once, skipping the
        // deadzone step.
        if (raw < min) return invert ? 1.0f : -1.0f;
        if (raw > max) return invert ? -1.0f : 1.0f;
        
        float d = raw - min;
        float p = d / (max - min);
        float normalized = (p * 2.0f) - 1.0f;
        
        if (invert) normalized = -normalized;
        normalized = Math.max(-1.0f, Math.min(1.0f, normalized));
        
        float deadzone = config.getDeadzone();
        // Below the deadzone the stick reads 0; above it the remainder is stretched so the output
        // starts at 0 at the deadzone edge and reaches 1 at full deflection.
        if (Math.abs(normalized) < deadzone) return 0.0f;
        
        float sign = Math.signum(normalized);
        float absValue = Math.abs(normalized);
        return sign * (absValue - deadzone) / (1.0f - deadzone);
    }
    
    /**
     * Calibration-free variant: clamps first, then applies the deadzone and inversion. Example:
     * -0.6 with deadzone 0.2 gives -(0.4 / 0.8) = -0.5, and 0.5 when inverted.
     */
    public static float processAxis(float value, float deadzone, boolean invert) {
        value = Math.max(-1.0f, Math.min(1.0f, value));
        if (Math.abs(value) < deadzone) return 0f;
        
        float sign = Math.signum(value);
        float absValue = Math.abs(value);
        float normalized = (absValue - deadzone) / (1.0f - deadzone);
        float result = sign * normalized;
        
        if (invert) result = -result;
        return Math.max(-1.0f, Math.min(1.0f, result));
    }
    
    /**
     * Reads the arrays filled by the last poll; in axis mode the arm is on above 0.5, and an
     * out-of-range channel returns false without inversion applied.
     */
    public boolean readArmState() {
        if (config.isArmIsButton()) {
            int button = config.getArmChannel();
            if (button >= 0 && button < buttons.length) {
                boolean state = buttons[button];
                return config.isInvertArm() ? !state : state;
            }
            return false;
        } else {
            int channel = config.getArmChannel();
            if (channel >= 0 && channel < axes.length) {
                float value = axes[channel];
                boolean state = value > 0.5f;
                return config.isInvertArm() ? !state : state;
            }
            return false;
        }
    }
    
    /**
     * True only on the call where the state goes from false to true, so holding the switch gives
     * one toggle; calling this less often than poll can miss a short press.
     */
    public boolean checkArmToggle() {
        boolean currentState = readArmState();
        boolean toggled = currentState && !lastArmState;
        lastArmState = currentState;
        return toggled;
    }
    
    /**
     * The edge is consumed before the guards below, so a press that hits a guard, such as an
     * active boot sequence, is dropped rather than retried.
     */
    public void handleArmToggle(UUID playerId, Consumer<Boolean> onArmStateChanged) {
        if (!checkArmToggle()) return;
        
        if (BootStateManager.getInstance().isBootActive()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        ItemStack helmet = mc.f_91074_.m_6844_(EquipmentSlot.HEAD);
        if (!(helmet.m_41720_() instanceof FpvGogglesItem)) return;

        Optional<UUID> linkedDroneId = FpvGogglesItem.getLinkedDroneId(helmet);
        if (linkedDroneId.isEmpty()) return;

        UUID droneId = linkedDroneId.get();
        net.minecraft.client.player.LocalPlayer localPlayer = mc.f_91074_;

        // Without a linked remote, shows the connect_remote status message and leaves the drone
        // unchanged.
        if (!RemoteStateChecker.hasLinkedRemote(localPlayer, droneId)) {
            localPlayer.m_5661_(
                    Component.m_237115_("meltanor.status.connect_remote")
                            .m_130948_(Style.f_131099_.m_178520_(0xFF9436)), true);
            return;
        }

        Optional<DroneEntity> droneOpt = FPVMod.getActiveDrone(playerId);
        if (droneOpt.isEmpty()) return;

        DroneEntity drone = droneOpt.get();
        // Toggles relative to the drone's current armed flag, not to the switch position.
        boolean newState = !drone.areMotorsArmed();

        // Only arming needs a battery; disarming is always allowed.
        if (newState && !drone.hasBattery()) {
            localPlayer.m_5661_(
                    Component.m_237115_("meltanor.status.no_battery")
                            .m_130948_(Style.f_131099_.m_178520_(0xFF9436)), true);
            return;
        }

        drone.setMotorsArmed(newState);

        // Arming passes the drone's coordinates to the local player's m_6034_, enters FPV mode and
        // then marks the physics state armed; disarming clears the physics flag before finalizing
        // the drone state.
        if (newState) {
            localPlayer.m_6034_(drone.m_20185_(), drone.m_20186_(), drone.m_20189_());
            localPlayer.m_146867_();
            FPVMod.enterFPVMode(localPlayer, drone);
            PhysicsState physics = FPVMod.getPhysicsState(playerId);
            if (physics != null) physics.setMotorsArmed(true);
        } else {
            PhysicsState physics = FPVMod.getPhysicsState(playerId);
            if (physics != null) physics.setMotorsArmed(false);
            FPVMod.finalizeDroneState(localPlayer);
        }
        
        // Runs only after a state change has been applied; a null consumer is allowed.
        if (onArmStateChanged != null) {
            onArmStateChanged.accept(newState);
        }
    }
    
    /**
     * False only when keyboard mode is forced and no joystick is bound.
     */
    public boolean isConnected() {
        // Connected if a physical controller is plugged in OR KBM is not forced
        return connectedJoystick != -1 || !FpvConfig.isForceKbm();
    }

    /** Returns true only if a physical gamepad/joystick is currently connected via GLFW */
    public boolean isPhysicalControllerConnected() {
        return connectedJoystick != -1;
    }
    
    public boolean isGamepadController() {
        return connectedJoystick != -1 && GLFW.glfwJoystickIsGamepad(connectedJoystick);
    }
    
    /**
     * Null when nothing is bound; the GLFW name itself may also be null.
     */
    public String getControllerName() {
        if (connectedJoystick == -1) return null;
        return GLFW.glfwGetJoystickName(connectedJoystick);
    }
    
    /**
     * Lists present devices in ascending jid order, the same order selectController counts in, so
     * a list index selects the matching device as long as no device changes in between.
     */
    public List<String> getAvailableControllers() {
        List<String> controllers = new ArrayList<>();
        for (int jid = GLFW.GLFW_JOYSTICK_1; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
            if (GLFW.glfwJoystickPresent(jid)) {
                String name = GLFW.glfwGetJoystickName(jid);
                controllers.add(name != null ? name : "Controller " + jid);
            }
        }
        return controllers;
    }
    
    /**
     * An index past the number of present devices binds nothing.
     */
    public void selectController(int index) {
        int count = 0;
        for (int jid = GLFW.GLFW_JOYSTICK_1; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
            if (GLFW.glfwJoystickPresent(jid)) {
                if (count == index) {
                    bindToJid(jid);
                    return;
                }
                count++;
            }
        }
    }
    
    /**
     * These return the values computed by the most recent poll.
     */
    public static float getThrottle() { return getInstance().throttle; }
    public static float getYaw() { return getInstance().yaw; }
    public static float getPitch() { return getInstance().pitch; }
    public static float getRoll() { return getInstance().roll; }
    
    public float getRawAxisValue(int axis) { 
        if (axis >= 0 && axis < axes.length) {
            return axes[axis];
        }
        return 0;
    }
    
    public boolean getButton(int button) {
        if (button >= 0 && button < buttons.length) {
            return buttons[button];
        }
        return false;
    }
    
    /**
     * Before any read has filled the arrays the count is 0, so the full buffer size is reported
     * instead.
     */
    public int getAxisCount() { 
        return actualAxisCount > 0 ? actualAxisCount : axes.length; 
    }
    
    public int getButtonCount() { 
        return actualButtonCount > 0 ? actualButtonCount : buttons.length; 
    }
    
    /**
     * Clearing the field makes a second call a no-op.
     */
    public void cleanup() {
        if (joystickCallback != null) {
            joystickCallback.free();
            joystickCallback = null;
        }
    }
    
    /**
     * Passes only the detected channel to the caller, ignoring the rest of the detection result; a
     * null consumer is tolerated.
     */
    public static void startInputListening(Consumer<Integer> onChannelDetected) {
        InputListener.getInstance().startListening(result -> {
            if (onChannelDetected != null) {
                onChannelDetected.accept(result.channel);
            }
        });
    }
    
    public static void startInputListeningFull(Consumer<InputListener.DetectionResult> onDetected) {
        InputListener.getInstance().startListening(onDetected);
    }
    
    public static void startRangeListening(Consumer<float[]> onRangeComplete) {
        RangeListener.getInstance().startListening(onRangeComplete);
    }
    
    /**
     * Same as the overload above, but passes the requested duration in milliseconds to the range
     * listener.
     */
    public static void startRangeListening(Consumer<float[]> onRangeComplete, long durationMs) {
        RangeListener.getInstance().startListening(onRangeComplete, durationMs);
    }
    
    /**
     * Stops both listeners, whichever of them is running.
     */
    public static void stopAllListening() {
        InputListener.getInstance().stopListening();
        RangeListener.getInstance().stopListening();
    }
    
    public static float getAxisDiffOnChannel(int channel) {
        return InputListener.getInstance().getAxisDiff(channel);
    }
    
    public static boolean isInputListening() {
        return InputListener.getInstance().isListening();
    }
    
    public static boolean isRangeListening() {
        return RangeListener.getInstance().isListening();
    }
    
    /**
     * Advances the input listener and then the range listener, in that order.
     */
    public static void tickListeners() {
        InputListener.getInstance().tick();
        RangeListener.getInstance().tick();
    }
}

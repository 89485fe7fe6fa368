/*
 * Detects which controller axis or button the user moves so it can be bound to a channel.
 * startListening snapshots baseline values, and tick, called each tick, compares live values
 * against that baseline. On the first change it reports one DetectionResult to the stored callback
 * and stops listening. A connected physical controller is read through the ControllerReader
 * singleton. Otherwise every present GLFW joystick is scanned, and the one that moved is bound on
 * the reader. Channels number the axes first and then the buttons, offset by the baseline axis
 * count.
 */
package com.meltanor.client;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

/**
 * Listens for controller input to detect bindings
 * Supports two modes:
 * 1. Single device mode (when a physical controller IS connected) - uses ControllerReader
 * 2. Multi-device scan mode (when NO physical controller connected) - scans ALL joystick devices
 */
public class InputListener {
    /**
     * An axis must move more than 0.5 from its baseline to count. For example, 0.0 going to 0.6 is
     * detected, but 0.0 going to 0.5 is not.
     */
    public static final float DETECTION_THRESHOLD = 0.5f;

    private static final InputListener instance = new InputListener();

    private float[] baselineAxes;
    private boolean[] baselineButtons;
    // Multi-device mode
    private Map<Integer, float[]> baselineAxesAll;
    /**
     * These maps hold one baseline per joystick that was present at start. They are null in
     * single-device mode, and tick uses that null to choose the mode.
     */
    private Map<Integer, boolean[]> baselineButtonsAll;
    private Consumer<DetectionResult> onDetected;
    /**
     * This is cleared on the first detection, so each startListening produces at most one
     * callback.
     */
    private boolean listening = false;

    public static InputListener getInstance() {
        return instance;
    }

    /**
     * channel is in the combined numbering, with buttons after axes. Buttons always carry a diff
     * of 1, so isNegative is false for them.
     */
    public static class DetectionResult {
        public final int channel;
        public final boolean isButton;
        public final float diff; // >0 means positive direction, <0 means negative

        public DetectionResult(int channel, boolean isButton, float diff) {
            this.channel = channel;
            this.isButton = isButton;
            this.diff = diff;
        }

        public boolean isNegative() {
            return diff < 0;
        }
    }

    /**
     * Start listening for input changes.
     * If no physical controller is connected, scans ALL joystick devices.
     */
    public void startListening(Consumer<DetectionResult> callback) {
        // Stop Range Test listener to prevent interference
        RangeListener.getInstance().stopListening();

        // The mode is fixed at start by whether a physical controller is connected, and the other
        // mode's baselines are set to null. Values already held at start, such as a stick resting
        // off centre, become the baseline and are not detected.
        this.onDetected = callback;
        ControllerReader reader = ControllerReader.getInstance();

        if (reader.isPhysicalControllerConnected()) {
            // Single device mode - use currently connected controller
            baselineAxes = captureCurrentAxes();
            baselineButtons = captureCurrentButtons();
            baselineAxesAll = null;
            baselineButtonsAll = null;
        } else {
            // Multi-device scan mode - scan ALL joystick devices
            baselineAxesAll = scanAllAxes();
            baselineButtonsAll = scanAllButtons();
            baselineAxes = null;
            baselineButtons = null;
        }

        listening = true;
    }

    public void stopListening() {
        listening = false;
        // Clearing the callback also makes tick return at once.
        onDetected = null;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Called each tick to check for input changes
     */
    public void tick() {
        if (!listening || onDetected == null) return;

        ControllerReader reader = ControllerReader.getInstance();

        // The mode is chosen again on each tick. If a physical controller connects during a
        // multi-device scan, the single-device path runs and returns early because its baselines
        // are null.
        if (!reader.isPhysicalControllerConnected() && baselineAxesAll != null) {
            // Multi-device scan mode
            tickMultiScan(reader);
        } else {
            // Single device mode
            tickSingleDevice(reader);
        }
    }

    private void tickMultiScan(ControllerReader reader) {
        // Check each connected joystick for axis/button changes
        for (int jid = GLFW.GLFW_JOYSTICK_1; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
            if (!GLFW.glfwJoystickPresent(jid)) continue;

            float[] baseline = baselineAxesAll.get(jid);
            if (baseline == null) continue;

            // Check axes
            float[] current = ControllerReader.readAxes(jid);
            int bestAxis = -1;
            float bestDiff = 0;

            // The axis with the largest change above the threshold is chosen. The loop stops at
            // the shorter array. For example, baseline [0,0,0] and current [0.6,-0.9,0.2] pick
            // axis 1 with diff -0.9, which is negative.
            for (int i = 0; i < current.length && i < baseline.length; i++) {
                float diff = current[i] - baseline[i];
                if (Math.abs(diff) > DETECTION_THRESHOLD && Math.abs(diff) > Math.abs(bestDiff)) {
                    bestAxis = i;
                    bestDiff = diff;
                }
            }

            if (bestAxis >= 0) {
                // listening is cleared before the callback runs, so a callback that calls
                // startListening again is not undone. bindToJid runs before the callback so the
                // reader points at the device that moved.
                listening = false;
                // Bind to THIS jid
                reader.bindToJid(jid);
                onDetected.accept(new DetectionResult(bestAxis, false, bestDiff));
                return;
            }

            // Check buttons
            boolean[] baselineBtns = baselineButtonsAll.get(jid);
            if (baselineBtns != null) {
                boolean[] currentBtns = ControllerReader.readButtons(jid);
                for (int i = 0; i < currentBtns.length && i < baselineBtns.length; i++) {
                    if (currentBtns[i] != baselineBtns[i]) {
                        // For example, a joystick whose baseline has 6 axes and whose button 2
                        // changes reports channel 8.
                        int buttonChannel = baseline.length + i;
                        listening = false;
                        reader.bindToJid(jid);
                        onDetected.accept(new DetectionResult(buttonChannel, true, 1f));
                        return;
                    }
                }
            }
        }
    }

    private void tickSingleDevice(ControllerReader reader) {
        // Single-device mode needs the reader connected and both baselines captured; otherwise
        // nothing is reported.
        if (!reader.isConnected()) return;
        if (baselineAxes == null || baselineButtons == null) return;

        // Check axes
        float[] current = captureCurrentAxes();
        int bestAxis = -1;
        float bestDiff = 0;

        for (int i = 0; i < current.length && i < baselineAxes.length; i++) {
            float diff = current[i] - baselineAxes[i];
            if (Math.abs(diff) > DETECTION_THRESHOLD && Math.abs(diff) > Math.abs(bestDiff)) {
                bestAxis = i;
                bestDiff = diff;
            }
        }

        if (bestAxis >= 0) {
            listening = false;
            onDetected.accept(new DetectionResult(bestAxis, false, bestDiff));
            return;
        }

        // Check buttons
        boolean[] buttons = captureCurrentButtons();
        for (int i = 0; i < buttons.length && i < baselineButtons.length; i++) {
            if (buttons[i] != baselineButtons[i]) {
                // This is the same offset as in the multi-device path, using the baseline axis
                // count.
                int buttonChannel = baselineAxes.length + i;
                listening = false;
                onDetected.accept(new DetectionResult(buttonChannel, true, 1f));
                return;
            }
        }
    }

    /**
     * Returns the live change of one axis from its baseline. It returns 0 in multi-device mode,
     * where baselineAxes is null, and for a channel outside either array.
     */
    public float getAxisDiff(int channel) {
        if (baselineAxes == null || channel < 0 || channel >= baselineAxes.length) return 0;
        float[] current = captureCurrentAxes();
        if (channel >= current.length) return 0;
        return current[channel] - baselineAxes[channel];
    }

    /**
     * Reads through the reader's currently selected device, using that device's current axis
     * count. Its length can differ from the baseline's, which is why callers bound their loops by
     * both lengths.
     */
    private float[] captureCurrentAxes() {
        ControllerReader reader = ControllerReader.getInstance();
        int count = reader.getAxisCount();
        float[] axes = new float[count];
        for (int i = 0; i < count; i++) {
            axes[i] = reader.getRawAxisValue(i);
        }
        return axes;
    }

    private boolean[] captureCurrentButtons() {
        ControllerReader reader = ControllerReader.getInstance();
        int count = reader.getButtonCount();
        boolean[] buttons = new boolean[count];
        for (int i = 0; i < count; i++) {
            buttons[i] = reader.getButton(i);
        }
        return buttons;
    }

    /**
     * Snapshots the axes of every present joystick, keyed by joystick id. scanAllButtons does the
     * same for buttons, so both maps share the same keys unless a device changes between the two
     * scans.
     */
    private Map<Integer, float[]> scanAllAxes() {
        Map<Integer, float[]> result = new HashMap<>();
        for (int jid = GLFW.GLFW_JOYSTICK_1; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
            if (GLFW.glfwJoystickPresent(jid)) {
                result.put(jid, ControllerReader.readAxes(jid));
            }
        }
        return result;
    }

    private Map<Integer, boolean[]> scanAllButtons() {
        Map<Integer, boolean[]> result = new HashMap<>();
        for (int jid = GLFW.GLFW_JOYSTICK_1; jid <= GLFW.GLFW_JOYSTICK_LAST; jid++) {
            if (GLFW.glfwJoystickPresent(jid)) {
                result.put(jid, ControllerReader.readButtons(jid));
            }
        }
        return result;
    }
}

// Stand-in for LWJGL's GLFW: joysticks, gamepads and keys report what the caller has set, as a device would.
package org.lwjgl.glfw;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GLFW {
    public static final int GLFW_RELEASE = 0, GLFW_PRESS = 1, GLFW_CONNECTED = 0x40001, GLFW_DISCONNECTED = 0x40002;
    public static final int GLFW_JOYSTICK_1 = 0, GLFW_JOYSTICK_LAST = 15;
    public static final int GLFW_KEY_1 = 49, GLFW_KEY_A = 65, GLFW_KEY_D = 68, GLFW_KEY_F = 70, GLFW_KEY_G = 71, GLFW_KEY_N = 78, GLFW_KEY_Q = 81, GLFW_KEY_S = 83,
            GLFW_KEY_U = 85, GLFW_KEY_W = 87;
    public static final int GLFW_KEY_SPACE = 32, GLFW_KEY_ESCAPE = 256, GLFW_KEY_ENTER = 257, GLFW_KEY_BACKSPACE = 259, GLFW_KEY_DELETE = 261, GLFW_KEY_RIGHT = 262,
            GLFW_KEY_LEFT = 263, GLFW_KEY_PAGE_UP = 266, GLFW_KEY_PAGE_DOWN = 267, GLFW_KEY_HOME = 268, GLFW_KEY_END = 269,
            GLFW_KEY_F3 = 292, GLFW_KEY_F7 = 296, GLFW_KEY_KP_ENTER = 335, GLFW_KEY_LEFT_SHIFT = 340, GLFW_KEY_RIGHT_SHIFT = 344;

    /** One joystick as the device reports it; axes and buttons are what the caller last set. */
    public static final class Joystick {
        public final String guid, name;
        public final boolean gamepad;
        public float[] axes = new float[6];
        public byte[] buttons = new byte[15];
        public Joystick(String guid, String name, boolean gamepad) { this.guid = guid; this.name = name; this.gamepad = gamepad; }
    }

    private static final Map<Integer, Joystick> JOYSTICKS = new HashMap<>();
    private static final Set<Integer> KEYS_DOWN = new HashSet<>();
    private static GLFWJoystickCallbackI joystickCallback;

    /** Plugs a device into slot jid and tells the joystick callback, as GLFW does. */
    public static Joystick connectJoystick(int jid, String guid, String name, boolean gamepad) {
        Joystick joystick = new Joystick(guid, name, gamepad);
        JOYSTICKS.put(jid, joystick);
        if (joystickCallback != null) joystickCallback.invoke(jid, GLFW_CONNECTED);
        return joystick;
    }

    public static void disconnectJoystick(int jid) {
        if (JOYSTICKS.remove(jid) != null && joystickCallback != null) joystickCallback.invoke(jid, GLFW_DISCONNECTED);
    }

    public static void setKey(int key, boolean down) {
        if (down) KEYS_DOWN.add(key); else KEYS_DOWN.remove(key);
    }

    /**
     * The window argument is ignored: one key set serves every window, unlike GLFW, which reports
     * keys per window.
     */
    public static int glfwGetKey(long window, int key) { return KEYS_DOWN.contains(key) ? GLFW_PRESS : GLFW_RELEASE; }
    public static boolean glfwJoystickPresent(int jid) { return JOYSTICKS.containsKey(jid); }
    public static boolean glfwJoystickIsGamepad(int jid) { Joystick j = JOYSTICKS.get(jid); return j != null && j.gamepad; }
    public static String glfwGetJoystickGUID(int jid) { Joystick j = JOYSTICKS.get(jid); return j == null ? null : j.guid; }
    public static String glfwGetJoystickName(int jid) { Joystick j = JOYSTICKS.get(jid); return j == null ? null : j.name; }

    public static FloatBuffer glfwGetJoystickAxes(int jid) {
        Joystick j = JOYSTICKS.get(jid);
        return j == null ? null : FloatBuffer.wrap(j.axes.clone());
    }

    public static ByteBuffer glfwGetJoystickButtons(int jid) {
        Joystick j = JOYSTICKS.get(jid);
        return j == null ? null : ByteBuffer.wrap(j.buttons.clone());
    }

    /**
     * Copies the raw joystick axes and buttons by index, where GLFW maps them through the device's
     * gamepad mapping.
     */
    public static boolean glfwGetGamepadState(int jid, GLFWGamepadState state) {
        Joystick j = JOYSTICKS.get(jid);
        if (j == null || !j.gamepad) return false;
        for (int i = 0; i < 6; i++) state.axes().put(i, i < j.axes.length ? j.axes[i] : 0f);
        for (int i = 0; i < 15; i++) state.buttons().put(i, i < j.buttons.length ? j.buttons[i] : 0);
        return true;
    }

    public static GLFWJoystickCallback glfwSetJoystickCallback(GLFWJoystickCallbackI callback) {
        GLFWJoystickCallbackI previous = joystickCallback;
        joystickCallback = callback;
        // A previous callback set as a plain lambda gives null here, where LWJGL wraps any
        // previous callback in a GLFWJoystickCallback.
        return previous instanceof GLFWJoystickCallback c ? c : null;
    }
}

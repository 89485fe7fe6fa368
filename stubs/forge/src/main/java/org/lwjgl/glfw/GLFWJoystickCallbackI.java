// Stand-in for LWJGL's GLFWJoystickCallbackI.
package org.lwjgl.glfw;

@FunctionalInterface
public interface GLFWJoystickCallbackI {
    void invoke(int jid, int event);
}

// Stand-in for LWJGL's GLFWJoystickCallback: wraps a lambda; free() does nothing.
package org.lwjgl.glfw;

public abstract class GLFWJoystickCallback implements GLFWJoystickCallbackI, AutoCloseable {
    public static GLFWJoystickCallback create(GLFWJoystickCallbackI instance) {
        return new GLFWJoystickCallback() {
            @Override public void invoke(int jid, int event) { instance.invoke(jid, event); }
        };
    }
    public void free() {}
    @Override public void close() {}
}

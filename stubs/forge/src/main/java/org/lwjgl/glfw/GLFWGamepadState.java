// Stand-in for LWJGL's GLFWGamepadState: 6 axes and 15 buttons, filled by glfwGetGamepadState.
package org.lwjgl.glfw;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

/**
 * Heap buffers; free and close release nothing, unlike LWJGL's native struct.
 */
public class GLFWGamepadState implements AutoCloseable {
    private final FloatBuffer axes = FloatBuffer.allocate(6);
    private final ByteBuffer buttons = ByteBuffer.allocate(15);

    public static GLFWGamepadState create() { return new GLFWGamepadState(); }
    public FloatBuffer axes() { return axes; }
    public ByteBuffer buttons() { return buttons; }
    public void free() {}
    @Override public void close() {}
}

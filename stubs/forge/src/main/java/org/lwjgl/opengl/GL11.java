// Stand-in for LWJGL's GL11: constants and calls that draw nothing (no GL context here).
package org.lwjgl.opengl;

import java.nio.ByteBuffer;

public class GL11 {
    public static final int GL_COLOR_BUFFER_BIT = 0x4000, GL_TEXTURE_2D = 0x0DE1, GL_NEAREST = 0x2600, GL_LINEAR = 0x2601,
            GL_TEXTURE_MAG_FILTER = 0x2800, GL_TEXTURE_MIN_FILTER = 0x2801, GL_TEXTURE_WIDTH = 0x1000, GL_TEXTURE_HEIGHT = 0x1001,
            GL_RGBA = 0x1908, GL_UNSIGNED_BYTE = 0x1401;

    public static void glTexParameteri(int target, int pname, int param) {}
    public static void glReadPixels(int x, int y, int width, int height, int format, int type, ByteBuffer pixels) {}
    public static void glGetTexImage(int tex, int level, int format, int type, ByteBuffer pixels) {}
}

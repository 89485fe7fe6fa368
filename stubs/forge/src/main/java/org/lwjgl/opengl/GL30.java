// Stand-in for LWJGL's GL30: framebuffer calls that draw nothing.
package org.lwjgl.opengl;

public class GL30 extends GL20 {
    public static final int GL_FRAMEBUFFER = 0x8D40, GL_READ_FRAMEBUFFER = 0x8CA8, GL_DRAW_FRAMEBUFFER = 0x8CA9;

    public static void glBindFramebuffer(int target, int framebuffer) {}
    public static void glBlitFramebuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1, int dstY1, int mask, int filter) {}
    public static void glGenerateMipmap(int target) {}
}

// Stand-in for LWJGL's GL12: constants only.
package org.lwjgl.opengl;

public class GL12 extends GL11 {
    public static final int GL_BGRA = 0x80E1;
}

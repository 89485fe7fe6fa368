// Stand-in for LWJGL's GL13: constants only.
package org.lwjgl.opengl;

public class GL13 extends GL12 {
    public static final int GL_TEXTURE0 = 0x84C0, GL_TEXTURE2 = 0x84C2;
}

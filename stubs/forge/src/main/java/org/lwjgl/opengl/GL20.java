// Stand-in for LWJGL's GL20: uniform calls that set nothing; locations are -1 (not found), as without a driver.
package org.lwjgl.opengl;

public class GL20 extends GL13 {
    public static int glGetUniformLocation(int program, CharSequence name) { return -1; }
    public static void glUniform1i(int location, int v0) {}
    public static void glUniform4f(int location, float v0, float v1, float v2, float v3) {}
}

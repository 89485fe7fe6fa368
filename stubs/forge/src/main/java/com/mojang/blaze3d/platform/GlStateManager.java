// Stand-in for Blaze3D's GlStateManager: hands out ids and keeps the bound texture and the texture sizes; draws nothing.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import org.lwjgl.opengl.GL11;

public class GlStateManager {
    private static int nextId = 1;
    private static int boundTexture;
    private static final Map<Integer, int[]> TEXTURE_SIZES = new HashMap<>();

    /** The next free GL object id (textures, framebuffers, programs share one counter here). */
    public static synchronized int nextId() { return nextId++; }

    /** Remembers a texture's level-0 size so _getTexLevelParameter can report it. */
    public static void setTextureSize(int id, int width, int height) { TEXTURE_SIZES.put(id, new int[]{width, height}); }

    public static void _activeTexture(int texture) {}
    public static void _bindTexture(int texture) { boundTexture = texture; }
    public static void _glBindFramebuffer(int target, int framebuffer) {}

    public static int _getTexLevelParameter(int target, int level, int pname) {
        int[] size = TEXTURE_SIZES.get(boundTexture);
        if (size == null || level != 0) return 0;
        return pname == GL11.GL_TEXTURE_WIDTH ? size[0] : pname == GL11.GL_TEXTURE_HEIGHT ? size[1] : 0;
    }
}

// Stand-in for Minecraft 1.20.1's AbstractTexture (SRG names): a texture with a GL id.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;

public abstract class AbstractTexture implements AutoCloseable {
    protected int f_117950_ = -1;

    public int m_117963_() {
        if (f_117950_ == -1) f_117950_ = GlStateManager.nextId();
        return f_117950_;
    }

    public void m_117964_() { f_117950_ = -1; }
    @Override public void close() {}
}

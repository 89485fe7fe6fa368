// Stand-in for Minecraft 1.20.1's DynamicTexture (SRG names): a texture backed by a NativeImage; upload records its size.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage f_117977_;

    public DynamicTexture(NativeImage image) {
        this.f_117977_ = image;
        m_117985_();
    }

    public void m_117985_() { if (f_117977_ != null) GlStateManager.setTextureSize(m_117963_(), f_117977_.m_84982_(), f_117977_.m_85084_()); }
    public NativeImage m_117991_() { return f_117977_; }

    @Override public void close() {
        if (f_117977_ != null) { f_117977_.close(); m_117964_(); f_117977_ = null; }
    }
}

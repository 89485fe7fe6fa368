// Stand-in for Blaze3D's RenderTarget (SRG names): a framebuffer with GL ids and a size; draws nothing.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.GlStateManager;

public abstract class RenderTarget {
    public int f_83915_, f_83916_;
    public final boolean f_83919_;
    public int f_83920_ = -1;
    protected int f_83923_ = -1, f_83924_ = -1;

    public RenderTarget(boolean useDepth) { this.f_83919_ = useDepth; }

    public void m_83941_(int width, int height, boolean clearError) {
        m_83930_();
        this.f_83915_ = width;
        this.f_83916_ = height;
        this.f_83920_ = GlStateManager.nextId();
        this.f_83923_ = GlStateManager.nextId();
        GlStateManager.setTextureSize(f_83923_, width, height);
        if (f_83919_) this.f_83924_ = GlStateManager.nextId();
    }

    public void m_83930_() { f_83920_ = f_83923_ = f_83924_ = -1; }
    public void m_83931_(float r, float g, float b, float a) {}
    public void m_83947_(boolean setViewport) {}
    public void m_83970_() {}
    public void m_83954_(boolean clearError) {}
    public int m_83975_() { return f_83923_; }
    public int m_83980_() { return f_83924_; }
}

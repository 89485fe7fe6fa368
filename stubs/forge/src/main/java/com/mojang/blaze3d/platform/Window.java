// Stand-in for Blaze3D's Window (SRG names): a framebuffer size and the automatic GUI scale; no native window.
package com.mojang.blaze3d.platform;

import net.minecraft.client.Minecraft;

public final class Window {
    private final long window = 1L;
    private int width, height;
    private double guiScale;

    public Window(int width, int height) { this.width = width; this.height = height; this.guiScale = m_85385_(0, false); }

    public long m_85439_() { return window; }
    public int m_85441_() { return width; }
    public int m_85442_() { return height; }
    public int m_85445_() { return (int) Math.ceil(width / guiScale); }
    public int m_85446_() { return (int) Math.ceil(height / guiScale); }
    public double m_85449_() { return guiScale; }
    public void m_85378_(double scale) { this.guiScale = scale; }

    /** The largest scale (up to guiScale, 0 = auto) that leaves at least 320x240 GUI pixels. */
    public int m_85385_(int guiScale, boolean forceUnicode) {
        int scale = 1;
        while (scale != guiScale && scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        return scale;
    }

    /** The framebuffer is resized, as GLFW reports when the window changes: the client rescales the GUI. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft != null && minecraft.m_91268_() == this) minecraft.m_5741_();
        else guiScale = m_85385_(0, false);
    }
}

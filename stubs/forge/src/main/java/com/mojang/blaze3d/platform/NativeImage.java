// Stand-in for Blaze3D's NativeImage (SRG names): pixels kept in a Java array (ABGR, as the game keeps them).
package com.mojang.blaze3d.platform;

public final class NativeImage implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) { this(Format.RGBA, width, height, useCalloc); }

    public NativeImage(Format format, int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int m_84982_() { return width; }
    public int m_85084_() { return height; }

    public int m_84985_(int x, int y) { check(x, y); return pixels[x + y * width]; }
    public void m_84988_(int x, int y, int abgr) { check(x, y); pixels[x + y * width] = abgr; }

    public void m_84997_(int x, int y, int width, int height, int abgr) {
        for (int j = y; j < y + height; j++) for (int i = x; i < x + width; i++) m_84988_(i, j, abgr);
    }

    private void check(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
    }

    @Override public void close() { pixels = null; }

    public enum Format { RGBA, RGB, LUMINANCE_ALPHA, LUMINANCE }
}

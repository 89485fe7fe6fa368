// Stand-in for Blaze3D's BufferUploader (SRG names): counts draws; draws nothing.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private static int draws;

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) { draws++; }
    public static int draws() { return draws; }
}

// Stand-in for Blaze3D's Uniform (SRG names): keeps the values last set; uploads nothing.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private final String name;
    private final float[] floats = new float[2];
    private final int[] ints = new int[1];

    public Uniform(String name) { this.name = name; }

    public float[] getFloats() { return floats; }
    public int[] getInts() { return ints; }
    public void m_5985_(float x) { floats[0] = x; }
    public void m_7971_(float x, float y) { floats[0] = x; floats[1] = y; }
    public void m_142617_(int x) { ints[0] = x; }
}

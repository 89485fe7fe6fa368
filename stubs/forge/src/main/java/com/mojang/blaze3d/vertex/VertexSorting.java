// Stand-in for Blaze3D's VertexSorting (SRG names).
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting f_276633_ = new VertexSorting() {};
}

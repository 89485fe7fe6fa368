// Stand-in for Embeddium's GlUniformFloat.
package me.jellysquid.mods.sodium.client.gl.shader.uniform;

public class GlUniformFloat extends GlUniform<Float> {
    public GlUniformFloat(int index) { super(index); }
}

// Stand-in for Embeddium's GlUniformInt.
package me.jellysquid.mods.sodium.client.gl.shader.uniform;

public class GlUniformInt extends GlUniform<Integer> {
    public GlUniformInt(int index) { super(index); }
}

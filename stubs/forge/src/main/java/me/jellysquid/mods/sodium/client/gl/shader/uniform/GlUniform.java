// Stand-in for Embeddium's GlUniform: a uniform location of a shader program and its last value.
package me.jellysquid.mods.sodium.client.gl.shader.uniform;

public abstract class GlUniform<T> {
    protected final int index;
    protected T value;

    protected GlUniform(int index) {
        this.index = index;
    }

    public void set(T value) { this.value = value; }
}

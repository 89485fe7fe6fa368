// Stand-in for Embeddium's ChunkShaderInterface (a mixin target of 002: its constructor and setupState).
package me.jellysquid.mods.sodium.client.render.chunk.shader;

public class ChunkShaderInterface {
    public ChunkShaderInterface(ShaderBindingContext context, ChunkShaderOptions options) {}

    public void setupState() {}
}

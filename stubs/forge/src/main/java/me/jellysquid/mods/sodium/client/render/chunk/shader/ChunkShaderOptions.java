// Stand-in for Embeddium's ChunkShaderOptions (only the type, which 002's mixin receives).
package me.jellysquid.mods.sodium.client.render.chunk.shader;

public final class ChunkShaderOptions {}

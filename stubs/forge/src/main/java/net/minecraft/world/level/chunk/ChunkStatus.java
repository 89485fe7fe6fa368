// Stand-in for Minecraft 1.20.1's ChunkStatus (SRG names); the stand-in's chunks are all generated.
package net.minecraft.world.level.chunk;

public class ChunkStatus {
    public static final ChunkStatus f_62326_ = new ChunkStatus();
}

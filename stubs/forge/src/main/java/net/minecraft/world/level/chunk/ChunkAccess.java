// Stand-in for Minecraft 1.20.1's ChunkAccess (SRG names); a 16-wide column of 16-high sections.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    protected final LevelChunkSection[] sections;

    protected ChunkAccess(ChunkPos pos, int sectionCount) {
        this.chunkPos = pos;
        this.sections = new LevelChunkSection[sectionCount];
        for (int i = 0; i < sectionCount; i++) sections[i] = new LevelChunkSection();
    }
    public LevelChunkSection[] m_7103_() { return sections; }
    public ChunkStatus m_6415_() { return ChunkStatus.f_62326_; }
}

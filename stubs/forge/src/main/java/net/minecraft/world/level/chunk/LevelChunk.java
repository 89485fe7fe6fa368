// Stand-in for Minecraft 1.20.1's LevelChunk (SRG names); a chunk of a level holding its block states.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, (level.m_151558_() - level.m_141937_()) >> 4);
        this.level = level;
    }
    private LevelChunkSection section(int y) {
        int i = (y - level.m_141937_()) >> 4;
        return i < 0 || i >= sections.length ? null : sections[i];
    }
    public BlockState m_8055_(BlockPos pos) {
        LevelChunkSection s = section(pos.m_123342_());
        return s == null ? LevelChunkSection.AIR : s.m_62982_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
    }
    /**
     * Only stores the state; the game's version also updates heightmaps, light and block entities,
     * and returns the old state.
     */
    public void setBlockState(BlockPos pos, BlockState state) {
        LevelChunkSection s = section(pos.m_123342_());
        if (s != null) s.m_62986_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15, state);
    }
}

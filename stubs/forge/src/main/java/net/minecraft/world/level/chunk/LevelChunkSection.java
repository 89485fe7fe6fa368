// Stand-in for Minecraft 1.20.1's LevelChunkSection (SRG names); 16x16x16 block states, allocated on the first non-air block.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    static final BlockState AIR = Blocks.f_50016_.m_49966_();
    private BlockState[] states;
    private int nonAir;

    public BlockState m_62982_(int x, int y, int z) { return states == null ? AIR : states[(y << 8) | (z << 4) | x]; }
    public BlockState m_62986_(int x, int y, int z, BlockState state) {
        if (states == null) { if (state.m_60795_()) return AIR; states = new BlockState[4096]; java.util.Arrays.fill(states, AIR); }
        int i = (y << 8) | (z << 4) | x;
        BlockState old = states[i];
        states[i] = state;
        // Counts only non-air blocks; the game's section also counts random-ticking blocks and
        // fluids.
        nonAir += (state.m_60795_() ? 0 : 1) - (old.m_60795_() ? 0 : 1);
        return old;
    }
    public boolean m_188008_() { return nonAir == 0; }
}

// Stand-in for Minecraft's NaturalSpawner: whether a mob may appear in a block.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    public static boolean isValidEmptySpawnBlock(Level level, BlockPos pos, BlockState state, FluidState fluid,
            EntityType<?> type) {
        return state.isAir() && fluid.isEmpty();
    }
}

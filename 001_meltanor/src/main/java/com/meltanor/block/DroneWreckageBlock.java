/*
 * Block that a player empties by right-clicking. On the server it drops a random stack of drone
 * parts one block above, removes itself and plays an anvil-break sound, while the client side only
 * returns success.
 */
package com.meltanor.block;

import com.meltanor.MeltaNorConfig;
import com.meltanor.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Wreckage left behind by a downed drone.
 */
public class DroneWreckageBlock extends Block {

    public DroneWreckageBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Right-click scavenges a configured number of Drone Parts and removes
     * the block.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hitResult) {
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        MeltaNorConfig.Wreckage cfg = MeltaNorConfig.INSTANCE.wreckage;
        // The bounds are ordered before use, so a config written backwards, such as min 3 and max
        // 1, still yields 1 to 3 instead of a negative bound for nextInt.
        int min = Math.min(cfg.drop_parts_min, cfg.drop_parts_max);
        int max = Math.max(cfg.drop_parts_min, cfg.drop_parts_max);
        // nextInt excludes its bound, which is why 1 is added: with the defaults 1 and 3,
        // nextInt(3) returns 0 to 2, so count is 1 to 3.
        int count = min + level.getRandom().nextInt(max - min + 1);
        Block.popResource(level, pos.above(), new ItemStack(ModItems.DRONE_PART, count));
        level.removeBlock(pos, false);
        // Passing a null player makes every nearby player hear the sound, including the one who
        // clicked.
        level.playSound(null, pos, SoundEvents.ANVIL_DESTROY,
                SoundSource.BLOCKS, 0.5f, 1.6f);
        return InteractionResult.SUCCESS;
    }
}

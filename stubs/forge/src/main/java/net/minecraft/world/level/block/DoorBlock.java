// Stand-in for Minecraft 1.20.1's DoorBlock (SRG names); blocks movement unless open.
package net.minecraft.world.level.block;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class DoorBlock extends Block {
    public DoorBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected List<Property<?>> properties() { return List.of(BlockStateProperties.f_61401_,BlockStateProperties.f_61446_); }
    /** setOpen: both halves of the door follow. */
    public void m_153165_(@Nullable Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.m_60713_(this) || state.m_61143_(BlockStateProperties.f_61446_) == open) return;
        level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, open), 10);
        BlockPos other = state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
        BlockState otherState = level.m_8055_(other);
        if (otherState.m_60713_(this)) level.m_7731_(other, otherState.m_61124_(BlockStateProperties.f_61446_, open), 10);
    }
    /**
     * A closed door collides here as a full cube and an open one not at all; the game's door keeps
     * a thin panel either way.
     */
    @Override public boolean hasCollision(BlockState state) { return !state.m_61143_(BlockStateProperties.f_61446_); }
}

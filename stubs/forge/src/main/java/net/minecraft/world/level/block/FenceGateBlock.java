// Stand-in for Minecraft 1.20.1's FenceGateBlock (SRG names); blocks movement unless open.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class FenceGateBlock extends Block {
    public FenceGateBlock(BlockBehaviour.Properties properties) { super(properties); }
    @Override protected List<Property<?>> properties() { return List.of(BlockStateProperties.f_61446_); }
    /**
     * A closed gate collides here as a full cube; the game's is 1.5 blocks tall.
     */
    @Override public boolean hasCollision(BlockState state) { return !state.m_61143_(BlockStateProperties.f_61446_); }
}

// Stand-in for Minecraft 1.20.1's BlockStateProperties (SRG names); the properties 002 reads.
package net.minecraft.world.level.block.state.properties;

public class BlockStateProperties {
    public static final EnumProperty<DoubleBlockHalf> f_61401_ = EnumProperty.m_61587_("half", DoubleBlockHalf.class);
    public static final BooleanProperty f_61446_ = BooleanProperty.m_61465_("open");
}

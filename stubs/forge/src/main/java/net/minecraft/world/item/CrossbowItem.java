// Stand-in for Minecraft 1.20.1's CrossbowItem (SRG names).
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) { super(properties); }
    public static boolean m_40932_(ItemStack stack) { CompoundTag t = stack.m_41783_(); return t != null && t.m_128471_("Charged"); }
}

// Stand-in for Minecraft 1.20.1's EnchantmentHelper (SRG names); protection read from the stacks' "Enchantments" tags.
package net.minecraft.world.item.enchantment;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    /** getDamageProtection: protection counts its level, blast protection twice its level against explosions. */
    public static int m_44856_(Iterable<ItemStack> armor, DamageSource source) {
        int total = 0;
        for (ItemStack stack : armor) {
            CompoundTag tag = stack.m_41783_();
            if (tag == null) continue;
            ListTag list = tag.m_128437_("Enchantments", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag e = list.m_128728_(i);
                String id = e.m_128461_("id");
                int lvl = e.m_128451_("lvl");
                if (id.equals("minecraft:protection")) total += lvl;
                else if (id.equals("minecraft:blast_protection") && source.isExplosion()) total += lvl * 2;
            }
        }
        return total;
    }
}

// Stand-in for Minecraft 1.20.1's ArmorMaterial (SRG names).
package net.minecraft.world.item;

public interface ArmorMaterial {
    int m_7365_(ArmorItem.Type type);
}

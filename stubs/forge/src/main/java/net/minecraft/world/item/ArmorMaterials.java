// Stand-in for Minecraft 1.20.1's ArmorMaterials (SRG names); defense by piece (boots, leggings, chestplate, helmet).
package net.minecraft.world.item;

public enum ArmorMaterials implements ArmorMaterial {
    LEATHER(1, 2, 3, 1);

    private final int[] defense;

    ArmorMaterials(int... defense) { this.defense = defense; }
    @Override public int m_7365_(ArmorItem.Type type) { return defense[type.m_266308_().m_20749_()]; }
}

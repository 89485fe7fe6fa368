// Stand-in for Minecraft 1.20.1's Items (SRG names); the vanilla items 002 names.
package net.minecraft.world.item;

public class Items {
    public static final Item f_41852_ = new Item(new Item.Properties()); // air
    public static final Item f_42717_ = new CrossbowItem(new Item.Properties().m_41487_(1));
}

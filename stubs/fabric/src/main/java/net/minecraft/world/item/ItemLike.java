// Stand-in for Minecraft's ItemLike: what an ItemStack can be made of.
package net.minecraft.world.item;

public interface ItemLike {
    Item asItem();
}

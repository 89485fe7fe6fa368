// Stand-in for Minecraft 1.20.1's ClickType (SRG names); the constants used.
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, SWAP, PICKUP_ALL }

// Stand-in for Minecraft 1.20.1's DoubleBlockHalf (SRG names); the constants used.
package net.minecraft.world.level.block.state.properties;

public enum DoubleBlockHalf { UPPER, LOWER }

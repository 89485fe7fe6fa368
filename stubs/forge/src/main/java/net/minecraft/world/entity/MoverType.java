// Stand-in for Minecraft 1.20.1's MoverType (SRG names); the constants used.
package net.minecraft.world.entity;

public enum MoverType { SELF }

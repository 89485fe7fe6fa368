// Stand-in for Minecraft 1.20.1's Fluid (SRG names).
package net.minecraft.world.level.material;

public abstract class Fluid {
}

// Stand-in for Minecraft 1.20.1's ExplosionDamageCalculator (SRG names); only the type.
package net.minecraft.world.level;

public class ExplosionDamageCalculator {
}

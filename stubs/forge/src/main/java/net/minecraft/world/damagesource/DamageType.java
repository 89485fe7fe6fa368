// Stand-in for Minecraft 1.20.1's DamageType (SRG names); only the type of DamageTypes' keys.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}

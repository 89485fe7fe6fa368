// Stand-in for Minecraft 1.20.1's Registry (SRG names); only the type, for typed ResourceKeys.
package net.minecraft.core;

public interface Registry<T> {
}

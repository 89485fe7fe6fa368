// Stand-in for Minecraft 1.20.1's TagKey (SRG names); a named tag.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
}

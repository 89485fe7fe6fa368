// Stand-in for Minecraft's SpawnGroupData: data shared by one spawn group.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}

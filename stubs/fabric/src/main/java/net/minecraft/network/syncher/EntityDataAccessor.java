// Stand-in for Minecraft's EntityDataAccessor: the id of one synched value of an entity and its serializer.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}

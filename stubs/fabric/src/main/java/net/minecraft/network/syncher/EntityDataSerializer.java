// Stand-in for Minecraft's EntityDataSerializer: the kind of a synched value (values are handed over as they are).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}

// Stand-in for Minecraft 1.20.1's EntityDataSerializer (SRG names); the kind of a synced value.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    static <T> EntityDataSerializer<T> simple() { return new EntityDataSerializer<>() {}; }
}

// Stand-in for Minecraft 1.20.1's Packet (SRG names); a message handled by a listener of type T.
package net.minecraft.network.protocol;

public interface Packet<T> {
    /** handle: the packet calls its listener's handler. */
    default void m_5797_(T listener) {}
}

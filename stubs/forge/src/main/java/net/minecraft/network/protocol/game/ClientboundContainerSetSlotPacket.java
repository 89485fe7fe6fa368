// Stand-in for Minecraft 1.20.1's ClientboundContainerSetSlotPacket (SRG names); a slot of the player's inventory as the server has it (container -2).
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack item) implements Packet<ClientGamePacketListener> {
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.handleContainerSetSlot(this); }
}

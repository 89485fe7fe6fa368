// Stand-in for Minecraft 1.20.1's ClientboundRemoveEntitiesPacket (SRG names); a client stops seeing entities.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundRemoveEntitiesPacket(int... ids) implements Packet<ClientGamePacketListener> {
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.handleRemoveEntities(this); }
}

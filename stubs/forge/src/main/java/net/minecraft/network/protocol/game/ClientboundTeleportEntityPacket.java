// Stand-in for Minecraft 1.20.1's ClientboundTeleportEntityPacket (SRG names); where a seen entity now is.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundTeleportEntityPacket(int id, double x, double y, double z, float yRot, float xRot) implements Packet<ClientGamePacketListener> {
    public ClientboundTeleportEntityPacket(Entity e) { this(e.m_19879_(), e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_()); }
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.handleTeleportEntity(this); }
}

// Stand-in for Minecraft 1.20.1's ClientboundPlayerPositionPacket (SRG names); the server moves the client's player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * Has no relative-movement flags, unlike Minecraft's packet, so every coordinate is absolute.
 */
public class ClientboundPlayerPositionPacket implements Packet<ClientGamePacketListener> {
    private final double x, y, z;
    private final float yRot, xRot;
    private final int id;

    public ClientboundPlayerPositionPacket(double x, double y, double z, float yRot, float xRot, int id) {
        this.x = x; this.y = y; this.z = z; this.yRot = yRot; this.xRot = xRot; this.id = id;
    }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public int m_132825_() { return id; }
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.m_5682_(this); }
}

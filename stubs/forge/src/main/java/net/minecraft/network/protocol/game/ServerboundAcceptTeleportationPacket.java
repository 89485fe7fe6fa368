// Stand-in for Minecraft 1.20.1's ServerboundAcceptTeleportationPacket (SRG names); the client confirms a teleport.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ServerboundAcceptTeleportationPacket implements Packet<Object> {
    private final int id;

    public ServerboundAcceptTeleportationPacket(int id) { this.id = id; }
    public int getId() { return id; }
}

// Stand-in for Minecraft 1.20.1's ServerGamePacketListenerImpl (SRG names); a server player's connection: teleports move the player and go to the client as packets.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;
    /** Every packet sent to this player's client. */
    public final List<Packet<?>> sent = new ArrayList<>();
    /** Where packets to this player's client go; the host joins it to the client's packet listener. */
    public Consumer<Packet<?>> clientSink = p -> {};
    private int awaitingTeleport;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) { this.f_9743_ = player; }

    public void m_9774_(double x, double y, double z, float yaw, float pitch) {
        f_9743_.m_19890_(x, y, z, yaw, pitch);
        send(new ClientboundPlayerPositionPacket(x, y, z, yaw, pitch, ++awaitingTeleport));
    }
    public void send(Packet<?> packet) { sent.add(packet); clientSink.accept(packet); }
}

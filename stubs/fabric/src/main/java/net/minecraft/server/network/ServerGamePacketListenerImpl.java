// Stand-in for Minecraft's server-side play connection of one player; carries payload bytes to and from the client
// joined to it in this process.
package net.minecraft.server.network;

import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final MinecraftServer server;
    private final ServerPlayer player;
    /** The joined client's receiver of payloads (type id, bytes). */
    public BiConsumer<Identifier, byte[]> client = (id, bytes) -> { };

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    /** Payload bytes from the client. */
    public void receive(Identifier id, byte[] bytes) {
        ServerPlayNetworking.receive(this, id, bytes);
    }

    public void disconnect() {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(this, server);
        client = (id, bytes) -> { };
        player.discard();
    }
}

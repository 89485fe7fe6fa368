// Stand-in for Fabric API's ServerPlayNetworking: server receivers, and sending payload bytes to a player's client.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
            PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /**
     * Encodes with the clientbound codec and passes the bytes to the connection's client callback
     * in this process; Fabric sends a packet over the network.
     */
    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection.client.accept(payload.type().id(), PayloadTypeRegistry.clientboundPlay().encode(payload));
    }

    @SuppressWarnings("unchecked")
    public static void receive(ServerGamePacketListenerImpl connection, Identifier id, byte[] bytes) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(id);
        if (handler != null) {
            handler.receive(PayloadTypeRegistry.serverboundPlay().decode(id, bytes),
                    new Context(connection.server, connection.getPlayer()));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(MinecraftServer server, ServerPlayer player) {
    }
}

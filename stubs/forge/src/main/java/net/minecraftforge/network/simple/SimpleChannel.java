// Stand-in for Forge's SimpleChannel as an in-process loop between the host's one client and its server: a send
// encodes the message with its registered encoder into real bytes, the other side decodes and handles it.
package net.minecraftforge.network.simple;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    /** A message sent to a server player's client; the host's one client also handles those sent to its player. */
    public record Delivery(UUID playerId, Object message) {}

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final List<Delivery> deliveries = new ArrayList<>();
    private final Queue<Runnable> pending = new ArrayDeque<>();
    private boolean delivering;

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
                                    Optional<NetworkDirection> networkDirection) {
        Message<M> message = new Message<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        if (byIndex.putIfAbsent(index, message) != null) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        byType.put(messageType, message);
    }

    /** From the host's client to its server, handled with the client player's ServerPlayer as sender. */
    public <M> void sendToServer(M message) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (local == null || server == null) throw new IllegalStateException("No connection to a server");
        ServerPlayer sender = server.m_6846_().m_11259_(local.m_20148_());
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    /** From the server to each target player: recorded, and handled on the client when it is the client's player. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        for (ServerPlayer player : target.players()) {
            deliveries.add(new Delivery(player.m_20148_(), message));
            if (local != null && local.m_20148_().equals(player.m_20148_())) deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    /** Encodes now; the other side decodes and handles in send order, after any delivery in progress. */
    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> codec = (Message<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        if (codec.direction().isPresent() && codec.direction().get() != direction)
            throw new IllegalStateException("Message " + codec.type().getSimpleName() + " may only be sent " + codec.direction().get());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(codec.index());
        codec.encoder().accept(message, buf);
        pending.add(() -> {
            Message<Object> received = (Message<Object>) byIndex.get(buf.readByte() & 0xFF);
            Object decoded = received.decoder().apply(buf);
            NetworkEvent.Context context = new NetworkEvent.Context(sender);
            received.handler().accept(decoded, () -> context);
        });
        if (delivering) return;
        delivering = true;
        try {
            for (Runnable next; (next = pending.poll()) != null; ) next.run();
        } finally {
            delivering = false;
            pending.clear();
        }
    }

    /** The number of message types registered. */
    public int messageCount() { return byIndex.size(); }

    /** What reached which server player, in send order. */
    public List<Delivery> deliveries() { return deliveries; }
}

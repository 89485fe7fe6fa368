/*
 * Carries a drone's entity id and an OSD layout, serialized as an NBT compound, from the client to
 * the server. The server applies the layout to that drone. The public constructor serializes the
 * layout when the packet is built. decode uses the private constructor to keep the raw tag. The
 * handler turns the tag back into an OsdLayout only after it confirms the target is a drone.
 */
package com.meltanor.network;

import com.meltanor.client.osd.OsdLayout;
import com.meltanor.client.osd.OsdLogger;
import com.meltanor.entity.DroneEntity;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Пакет для отправки OSD раскладки с клиента на сервер
 * Сервер получает и устанавливает в дрон
 */
public class OsdLayoutPacket {
    
    /**
     * Numeric entity id, not a UUID. It is resolved only in the sender's current level, so an id
     * from another dimension will not be found.
     */
    private final int entityId;
    private final CompoundTag layoutData;
    
    /**
     * Calls toNbt on layout at once, so layout must not be null.
     */
    public OsdLayoutPacket(int entityId, OsdLayout layout) {
        this.entityId = entityId;
        this.layoutData = layout.toNbt();
    }
    
    private OsdLayoutPacket(int entityId, CompoundTag layoutData) {
        this.entityId = entityId;
        this.layoutData = layoutData;
    }
    
    public int getEntityId() {
        return entityId;
    }
    
    public CompoundTag getLayoutData() {
        return layoutData;
    }
    
    public static void encode(OsdLayoutPacket msg, FriendlyByteBuf buf) {
        // The write order, int first and then the tag, must match the read order in decode.
        buf.writeInt(msg.entityId);
        buf.m_130079_(msg.layoutData);
    }
    
    public static OsdLayoutPacket decode(FriendlyByteBuf buf) {
        return new OsdLayoutPacket(
            buf.readInt(),
            buf.m_130260_()
        );
    }
    
    public static void handle(OsdLayoutPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // The sender is null when the packet did not come from a player connection. In that
            // case nothing is applied.
            if (player == null) return;
            
            ServerLevel level = player.m_284548_();
            Entity entity = level.m_6815_(msg.entityId);
            
            // A missing entity, or one that is not a drone, only produces a warning log. No reply
            // goes back to the client.
            if (entity instanceof DroneEntity drone) {
                OsdLayout layout = OsdLayout.fromNbt(msg.layoutData);
                drone.setOsdLayout(layout);
                OsdLogger.networkInfo("Received OSD layout for drone {} from player {}", msg.entityId, player.m_7755_().getString());
            } else {
                OsdLogger.networkWarn("Packet for non-existent or non-drone entity {}", msg.entityId);
            }
        });
        // The packet is marked handled at once, while the queued work runs later on the server
        // thread.
        ctx.get().setPacketHandled(true);
    }
}

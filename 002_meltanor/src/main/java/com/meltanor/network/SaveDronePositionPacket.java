/*
 * The client reports a drone's last coordinates, and the server writes them onto each goggles
 * stack in the sender's inventory whose linked drone id matches. Nothing is sent back. An id that
 * no stack is linked to changes nothing.
 */
package com.meltanor.network;

import com.meltanor.item.FpvGogglesItem;

import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Пакет для сохранения последней позиции дрона на очках.
 */
public class SaveDronePositionPacket {
    
    private final UUID droneId;
    /**
     * The server stores these values as received, with no range or distance check.
     */
    private final double x, y, z;
    
    public SaveDronePositionPacket(UUID droneId, double x, double y, double z) {
        this.droneId = droneId;
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    /**
     * The order UUID, x, y, z must match the read order in decode.
     */
    public static void encode(SaveDronePositionPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.droneId);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
    }
    
    public static SaveDronePositionPacket decode(FriendlyByteBuf buf) {
        return new SaveDronePositionPacket(
            buf.m_130259_(),
            buf.readDouble(),
            buf.readDouble(),
            buf.readDouble()
        );
    }
    
    public static void handle(SaveDronePositionPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            
            // Находим очки с этим drone_id и сохраняем позицию
            for (List<ItemStack> slots : List.of(player.m_150109_().f_35974_, player.m_150109_().f_35975_)) {
                // Goes through every stack in both inventory lists above. If several goggles are
                // linked to the same drone, all of them are updated, not only the first.
                for (ItemStack stack : slots) {
                    if (stack.m_41720_() instanceof FpvGogglesItem) {
                        // Uses the single linked id of the stack. Goggles with no linked id give
                        // an empty Optional and are skipped.
                        FpvGogglesItem.getLinkedDroneId(stack).ifPresent(linkedId -> {
                            if (linkedId.equals(msg.droneId)) {
                                FpvGogglesItem.setLastDronePosition(stack, msg.x, msg.y, msg.z);
                            }
                        });
                    }
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

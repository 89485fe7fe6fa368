/*
 * Switches the controlled drone during FPV entirely on the server. The handler first checks that
 * the new drone is linked to the goggles on the player's head and, if it is loaded, that it has a
 * battery. If the old id is the player's recorded active drone, the handler disarms it and
 * releases its ticket. Then it records the new drone as active, marks it in FPV, lifts it,
 * teleports the player to it and reports its position. Last, it tells tracking clients that the
 * player is in FPV.
 */
package com.meltanor.network;

import com.meltanor.FPVMod;
import com.meltanor.entity.DroneEntity;
import com.meltanor.item.FpvGogglesItem;

import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Пакет смены дрона на лету.
 * Выполняет на сервере: выключение старого → включение нового.
 * Телепорт игрока — на сервере.
 */
public class SwitchDronePacket {
    
    private final UUID oldDroneId;
    private final UUID newDroneId;
    
    public SwitchDronePacket(UUID oldDroneId, UUID newDroneId) {
        this.oldDroneId = oldDroneId;
        this.newDroneId = newDroneId;
    }
    
    public static void encode(SwitchDronePacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.oldDroneId);
        buf.m_130077_(msg.newDroneId);
    }
    
    public static SwitchDronePacket decode(FriendlyByteBuf buf) {
        return new SwitchDronePacket(buf.m_130259_(), buf.m_130259_());
    }
    
    public static void handle(SwitchDronePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            
            // Проверяем, что новый дрон привязан к очкам на голове игрока.
            ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
            // Fails silently when the head item is not goggles. No response packet is sent.
            if (!(helmet.m_41720_() instanceof FpvGogglesItem)) return;
            Map<Integer, UUID> linkedDrones = FpvGogglesItem.getLinkedDrones(helmet);
            // An unlinked new drone is also rejected silently, before any state changes.
            if (!linkedDrones.containsValue(msg.newDroneId)) return;
            
            ServerLevel level = player.m_284548_();
            
            // Проверяем наличие батареи на новом дроне перед switch'ем.
            Entity newCheck = level.m_8791_(msg.newDroneId);
            // Rejects only a new drone that is loaded and has no battery. If the new drone is not
            // found in this level, this check passes and the handler goes on to the not-found
            // branch.
            if (newCheck instanceof DroneEntity newDroneCheck && !newDroneCheck.hasBattery()) return;
            
            // 1. Выключение старого дрона
            boolean oldActive = msg.oldDroneId.equals(FPVMod.getServerActiveDroneId(player.m_20148_()));
            Entity oldEntity = level.m_8791_(msg.oldDroneId);
            // If the old drone is active but not loaded, its flags are skipped, while its ticket
            // is still released below.
            if (oldActive && oldEntity instanceof DroneEntity oldDrone) {
                oldDrone.setMotorsArmed(false);
                oldDrone.setInFpv(false);
                oldDrone.setBeingControlled(false);
                // Дрон остаётся в мире (НЕ discard)
            }
            
            // 2. Снимаем ServerDroneTicket старого дрона
            if (oldActive) {
                // The old ticket is released before the new drone is set as active.
                FPVMod.releaseServerDroneTicket(msg.oldDroneId, player.m_284548_());
            }
            
            // 3. Активируем новый дрон
            FPVMod.setActiveDrone(player.m_20148_(), msg.newDroneId);
            
            // 4. Телепорт на сервере
            Entity newEntity = level.m_8791_(msg.newDroneId);
            if (newEntity instanceof DroneEntity newDrone) {
                newDrone.setInFpv(true);
                // Lifted before its coordinates are read, so the teleport and the reported
                // position both use the raised position.
                newDrone.ensureAboveGround();
                
                // Телепорт игрока к новому дрону
                player.m_19890_(newDrone.m_20185_(), newDrone.m_20186_(), newDrone.m_20189_(),
                                 player.m_146908_(), player.m_146909_());
                player.m_146867_();
                
                // Отправляем позицию нового дрона
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new DronePositionResponsePacket(msg.newDroneId,
                        newDrone.m_20185_(), newDrone.m_20186_(), newDrone.m_20189_(), true));
            } else {
                // Zeros with a false flag tell the client that the new drone was not found in the
                // player's level.
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new DronePositionResponsePacket(msg.newDroneId, 0, 0, 0, false));
            }
            
            // Sent in both branches above to the clients tracking the player. TRACKING_ENTITY does
            // not include the player itself.
            ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> player),
                new FpvStatePacket(player.m_20148_(), true));
        });
        ctx.get().setPacketHandled(true);
    }
}

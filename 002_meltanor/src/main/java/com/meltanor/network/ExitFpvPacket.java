package com.meltanor.network;

import com.meltanor.FPVMod;
import com.meltanor.entity.DroneEntity;
import com.meltanor.entity.PilotBodyManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server: Oyuncu FPV'den ayrılıyor.
 *   - Drone entity bulunursa FPV/kontrol durumu kapatılır.
 *   - Entity bulunamazsa cleanup işaretlenir.
 *   - Drone'u başka bir oyuncu uçuruyorsa drone'a dokunulmaz.
 */
public class ExitFpvPacket {

    private final UUID droneId;

    public ExitFpvPacket(UUID droneId) {
        this.droneId = droneId;
    }

    public static void encode(ExitFpvPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.droneId);
    }

    public static ExitFpvPacket decode(FriendlyByteBuf buf) {
        return new ExitFpvPacket(buf.m_130259_());
    }

    public static void handle(ExitFpvPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            ServerLevel level = player.m_284548_();
            Entity entity = level.m_8791_(msg.droneId);

            PilotBodyManager.onExitFPV(player);

            // Pilot oyuncuyu normal fiziğe geri döndür.
            player.f_19794_ = false;
            player.m_150110_().f_35935_ = false;
            // Uçma izni sadece Creative veya Spectator modda kalır.
            player.m_150110_().f_35936_ = player.m_7500_() || player.m_5833_();
            player.m_6885_(); // abilityleri cliente sync et
            FPVMod.removeActiveDrone(player.m_20148_());
            player.m_6210_();
            // Drone'u başka bir oyuncu uçuruyorsa ticket'ı ve durumu kalır.
            if (FPVMod.findPilotForDrone(msg.droneId) != null) return;
            // Server-side chunk ticket'ı bırak.
            FPVMod.releaseServerDroneTicket(msg.droneId, level);

            if (entity instanceof DroneEntity drone) {
                drone.setInFpv(false);
                drone.setBeingControlled(false);
            } else {
                // Drone yüklü değil — cleanup işaretle.
                FPVMod.scheduleDroneCleanup(msg.droneId);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

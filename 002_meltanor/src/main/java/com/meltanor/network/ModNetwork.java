/*
 * Sets up the mod's one Forge SimpleChannel and gives each packet class a numeric discriminator
 * together with its encode, decode and handle methods. Each id comes from a counter that rises in
 * call order, so ids are positional. Inserting, removing or reordering a registration shifts the
 * id of every later packet, and peers with a different order would misread each other's packets.
 * The protocol version check is what refuses such mismatched peers. register() must run before any
 * packet on this channel is sent or received.
 */
package com.meltanor.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Регистрация всех сетевых пакетов мода.
 */
public class ModNetwork {
    /**
     * Exchanged when a connection is set up. Change it whenever the set of packets, their order or
     * any wire format changes, so peers with mismatched builds are refused instead of misparsing
     * packets.
     */
    private static final String PROTOCOL_VERSION = "3";
    
    /**
     * The channel is named meltanor:main. The supplier reports the local version, and the two
     * predicates accept a remote side only when its version string equals this one exactly, on the
     * client and on the server.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("meltanor", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);
    
    /**
     * Registers 28 message types with ids 0 through 27.
     */
    public static void register() {
        // Each registration uses the current value of the counter and then increments it, so the
        // first packet gets 0 and the next gets 1.
        int id = 0;
        
        // DroneSyncPacket receives id 0.
        CHANNEL.registerMessage(id++, DroneSyncPacket.class,
            DroneSyncPacket::encode, DroneSyncPacket::decode, DroneSyncPacket::handle);
        
        CHANNEL.registerMessage(id++, DroneStateBroadcastPacket.class,
            DroneStateBroadcastPacket::encode, DroneStateBroadcastPacket::decode, DroneStateBroadcastPacket::handle);
        
        CHANNEL.registerMessage(id++, DroneExplodePacket.class,
            DroneExplodePacket::encode, DroneExplodePacket::decode, DroneExplodePacket::handle);
        
        CHANNEL.registerMessage(id++, ExitFpvPacket.class,
            ExitFpvPacket::encode, ExitFpvPacket::decode, ExitFpvPacket::handle);
        
        CHANNEL.registerMessage(id++, RequestDronePositionPacket.class,
            RequestDronePositionPacket::encode, RequestDronePositionPacket::decode, RequestDronePositionPacket::handle);
        
        CHANNEL.registerMessage(id++, DronePositionResponsePacket.class,
            DronePositionResponsePacket::encode, DronePositionResponsePacket::decode, DronePositionResponsePacket::handle);
        
        CHANNEL.registerMessage(id++, ForceChunkPacket.class,
            ForceChunkPacket::encode, ForceChunkPacket::decode, ForceChunkPacket::handle);
        
        CHANNEL.registerMessage(id++, SaveDronePositionPacket.class,
            SaveDronePositionPacket::encode, SaveDronePositionPacket::decode, SaveDronePositionPacket::handle);
        
        CHANNEL.registerMessage(id++, DroneConfigPacket.class,
            DroneConfigPacket::encode, DroneConfigPacket::decode, DroneConfigPacket::handle);
        
        CHANNEL.registerMessage(id++, RemoveGogglesPacket.class,
            RemoveGogglesPacket::encode, RemoveGogglesPacket::decode, RemoveGogglesPacket::handle);
        
        CHANNEL.registerMessage(id++, ShrapnelDebugPacket.class,
            ShrapnelDebugPacket::encode, ShrapnelDebugPacket::decode, ShrapnelDebugPacket::handle);
        
        CHANNEL.registerMessage(id++, EnterFpvPacket.class,
            EnterFpvPacket::encode, EnterFpvPacket::decode, EnterFpvPacket::handle);
        
        CHANNEL.registerMessage(id++, PlayerTeleportPacket.class,
            PlayerTeleportPacket::encode, PlayerTeleportPacket::decode, PlayerTeleportPacket::handle);
        
        CHANNEL.registerMessage(id++, FpvStatePacket.class,
            FpvStatePacket::encode, FpvStatePacket::decode, FpvStatePacket::handle);
        
        CHANNEL.registerMessage(id++, DroneDamagePacket.class,
            DroneDamagePacket::encode, DroneDamagePacket::decode, DroneDamagePacket::handle);
        
        CHANNEL.registerMessage(id++, DroneHitKickPacket.class,
            DroneHitKickPacket::encode, DroneHitKickPacket::decode, DroneHitKickPacket::handle);
        
        // OsdLayoutPacket is the seventeenth registration, so it receives id 16.
        CHANNEL.registerMessage(id++, OsdLayoutPacket.class,
            OsdLayoutPacket::encode, OsdLayoutPacket::decode, OsdLayoutPacket::handle);
        
        CHANNEL.registerMessage(id++, DroneDestroyedPacket.class,
            DroneDestroyedPacket::encode, DroneDestroyedPacket::decode, DroneDestroyedPacket::handle);
        
        CHANNEL.registerMessage(id++, ChangeGogglesChannelPacket.class,
            ChangeGogglesChannelPacket::encode, ChangeGogglesChannelPacket::decode, ChangeGogglesChannelPacket::handle);
        
        CHANNEL.registerMessage(id++, ChannelChangedResponsePacket.class,
            ChannelChangedResponsePacket::encode, ChannelChangedResponsePacket::decode, ChannelChangedResponsePacket::handle);
        
        CHANNEL.registerMessage(id++, SwitchDronePacket.class,
            SwitchDronePacket::encode, SwitchDronePacket::decode, SwitchDronePacket::handle);
        
        CHANNEL.registerMessage(id++, DroneEntityHitPacket.class,
            DroneEntityHitPacket::encode, DroneEntityHitPacket::decode, DroneEntityHitPacket::handle);
        
        CHANNEL.registerMessage(id++, BatterySyncPacket.class,
            BatterySyncPacket::encode, BatterySyncPacket::decode, BatterySyncPacket::handle);
        
        CHANNEL.registerMessage(id++, ConfigSyncPacket.class,
            ConfigSyncPacket::encode, ConfigSyncPacket::decode, ConfigSyncPacket::handle);
        
        CHANNEL.registerMessage(id++, FpvEntryRejectedPacket.class,
            FpvEntryRejectedPacket::encode, FpvEntryRejectedPacket::decode, FpvEntryRejectedPacket::handle);
        
        // Adding a new packet after the last registration keeps the ids of all earlier packets
        // unchanged.
        CHANNEL.registerMessage(id++, DestroyedDronesSyncPacket.class,
            DestroyedDronesSyncPacket::encode, DestroyedDronesSyncPacket::decode, DestroyedDronesSyncPacket::handle);
        
        // Только сервер → клиент
        CHANNEL.registerMessage(id++, ExplosionSoundPacket.class,
            ExplosionSoundPacket::encode, ExplosionSoundPacket::decode, ExplosionSoundPacket::handle,
            Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        
        // DroneSignalLostPacket is last and receives id 27. Like every registration here except
        // ExplosionSoundPacket, it passes no direction argument, so it is not limited to one
        // direction.
        CHANNEL.registerMessage(id++, DroneSignalLostPacket.class,
            DroneSignalLostPacket::encode, DroneSignalLostPacket::decode, DroneSignalLostPacket::handle);
    }
}

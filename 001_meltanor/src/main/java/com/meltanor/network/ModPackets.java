/*
 * Sets up the mod's custom networking. register() declares two serverbound and two clientbound
 * payload types with their codecs, then installs server receivers for the two serverbound ones.
 * FPVManager receives input and exit requests from these receivers.
 */
package com.meltanor.network;

import com.meltanor.fpv.FPVManager;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

/**
 * Registers all custom payloads and wires up receivers.
 */
public final class ModPackets {

    private ModPackets() {
    }

    public static void register() {
        PayloadTypeRegistry.serverboundPlay().register(DroneInputPayload.TYPE, DroneInputPayload.CODEC);
        PayloadTypeRegistry.serverboundPlay().register(FPVExitPayload.TYPE, FPVExitPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(FPVStatePayload.TYPE, FPVStatePayload.CODEC);
        PayloadTypeRegistry.clientboundPlay().register(FPVSignalPayload.TYPE, FPVSignalPayload.CODEC);

        // The receiver queues the work on the server executor instead of running FPVManager
        // inline.
        ServerPlayNetworking.registerGlobalReceiver(DroneInputPayload.TYPE, (payload, context) ->
                context.server().execute(() -> FPVManager.handleInput(context.player(), payload)));

        // Every client exit request reaches FPVManager as ExitReason.MANUAL. The payload is empty,
        // so the player from the context is the only input.
        ServerPlayNetworking.registerGlobalReceiver(FPVExitPayload.TYPE, (payload, context) ->
                context.server().execute(() -> FPVManager.exit(context.player(), FPVManager.ExitReason.MANUAL)));
    }
}

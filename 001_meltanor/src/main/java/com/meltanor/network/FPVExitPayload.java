/*
 * Client-to-server request to end FPV control. It has no fields, so its codec writes no bytes and
 * every decode yields one shared instance.
 */
package com.meltanor.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> Server: request to leave FPV control. */
public record FPVExitPayload() implements CustomPacketPayload {

    public static final Type<FPVExitPayload> TYPE =
            new Type<>(Identifier.parse("meltanor:fpv_exit"));

    /**
     * StreamCodec.unit always decodes to this single instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FPVExitPayload> CODEC =
            StreamCodec.unit(new FPVExitPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Carries signal telemetry from server to client as two floats and an int status.
 */
package com.meltanor.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> Client: signal telemetry (signal, distance, status). */
public record FPVSignalPayload(float signal, float distance, int status) implements CustomPacketPayload {

    public static final Type<FPVSignalPayload> TYPE =
            new Type<>(Identifier.parse("meltanor:fpv_signal"));

    /**
     * Writer and reader must keep the same order: signal, distance, then status. Changing one side
     * alone would misread the bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FPVSignalPayload> CODEC = StreamCodec.of(
            (buf, v) -> {
                buf.writeFloat(v.signal);
                buf.writeFloat(v.distance);
                // As a VarInt, a status from 0 to 127 takes one byte, while a negative value takes
                // five.
                buf.writeVarInt(v.status);
            },
            buf -> new FPVSignalPayload(buf.readFloat(), buf.readFloat(), buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

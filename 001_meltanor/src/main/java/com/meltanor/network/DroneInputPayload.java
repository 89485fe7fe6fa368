package com.meltanor.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Client -> Server: pilot input while in FPV control.
 * yaw/pitch are absolute degrees; moveMask is a movement bitfield;
 * detonate is a trigger flag.
 */
public record DroneInputPayload(float yaw, float pitch, int moveMask, boolean detonate) implements CustomPacketPayload {

    public static final Type<DroneInputPayload> TYPE =
            new Type<>(Identifier.parse("meltanor:drone_input"));

    /**
     * Write and read must list fields in the same order (yaw, pitch, moveMask, detonate), or
     * decoding shifts. moveMask is a VarInt: masks 0–127 take one byte, and negative masks take
     * five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DroneInputPayload> CODEC = StreamCodec.of(
            (buf, v) -> {
                buf.writeFloat(v.yaw);
                buf.writeFloat(v.pitch);
                buf.writeVarInt(v.moveMask);
                buf.writeBoolean(v.detonate);
            },
            buf -> new DroneInputPayload(buf.readFloat(), buf.readFloat(), buf.readVarInt(), buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

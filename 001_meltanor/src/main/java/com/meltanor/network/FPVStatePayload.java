/*
 * Tells the client whether an FPV session is active for the drone with the given int entity ID,
 * with an int reason code.
 */
package com.meltanor.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server -> Client: FPV session state for the given drone entity, with a reason code.
 */
public record FPVStatePayload(int droneEntityId, boolean active, int reason) implements CustomPacketPayload {

    public static final Type<FPVStatePayload> TYPE =
            new Type<>(Identifier.parse("meltanor:fpv_state"));

    /**
     * Both lambdas must use the same field order: ID, active flag, then reason.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FPVStatePayload> CODEC = StreamCodec.of(
            (buf, v) -> {
                // The VarInt encoding keeps small non-negative IDs and reasons compact: values
                // below 128 use one byte, but negative values use five.
                buf.writeVarInt(v.droneEntityId);
                buf.writeBoolean(v.active);
                buf.writeVarInt(v.reason);
            },
            buf -> new FPVStatePayload(buf.readVarInt(), buf.readBoolean(), buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

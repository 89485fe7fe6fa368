/*
 * Carries a drone explosion from the server to the client and starts its sound there.
 */
package com.meltanor.network;

import com.meltanor.client.audio.ExplosionAudioEngine;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> Client: a drone explosion to be heard. The client's explosion audio plays the close or
 * the distant variant (0 or 1 each) by distance, muffled indoors, loud by power.
 */
public class ExplosionSoundPacket {

    /**
     * Explosion centre in world coordinates.
     */
    private final Vec3 center;
    private final boolean indoors;
    private final byte closeVariant;
    private final byte distantVariant;
    private final float power;

    public ExplosionSoundPacket(Vec3 center, boolean indoors, byte closeVariant, byte distantVariant, float power) {
        this.center = center;
        this.indoors = indoors;
        this.closeVariant = closeVariant;
        this.distantVariant = distantVariant;
        this.power = power;
    }

    /**
     * Writes 31 bytes: three doubles for the centre, a boolean, two bytes and a float. decode must
     * read them in this same order.
     */
    public static void encode(ExplosionSoundPacket msg, FriendlyByteBuf buf) {
        buf.writeDouble(msg.center.f_82479_);
        buf.writeDouble(msg.center.f_82480_);
        buf.writeDouble(msg.center.f_82481_);
        buf.writeBoolean(msg.indoors);
        buf.writeByte(msg.closeVariant);
        buf.writeByte(msg.distantVariant);
        buf.writeFloat(msg.power);
    }

    public static ExplosionSoundPacket decode(FriendlyByteBuf buf) {
        // Java evaluates the arguments left to right, so the reads follow the order encode wrote.
        return new ExplosionSoundPacket(new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()),
                buf.readBoolean(), buf.readByte(), buf.readByte(), buf.readFloat());
    }

    public static void handle(ExplosionSoundPacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The sound starts in queued work, not on the network thread; the packet is marked handled
        // without waiting for that work.
        ctx.get().enqueueWork(() -> ExplosionAudioEngine.get().playExplosion(
                msg.center, msg.indoors, msg.closeVariant, msg.distantVariant, msg.power));
        ctx.get().setPacketHandled(true);
    }
}

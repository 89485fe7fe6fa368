// Stand-in for Minecraft 1.20.1's ClientboundAddEntityPacket (SRG names); a client starts seeing an entity.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps rotations and velocity exact; Minecraft packs angles into bytes and clamps velocity to
 * ±3.9 in 1/8000 steps.
 */
public record ClientboundAddEntityPacket(int id, UUID uuid, EntityType<?> type, double x, double y, double z, float yRot, float xRot, Vec3 velocity,
                                         byte[] spawnData) implements Packet<ClientGamePacketListener> {
    public ClientboundAddEntityPacket(Entity e) {
        this(e.m_19879_(), e.m_20148_(), e.m_6095_(), e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), e.m_146909_(), e.m_20184_(), spawnData(e));
    }
    /** Forge's extra spawn bytes of an IEntityAdditionalSpawnData entity; null for others. */
    private static byte[] spawnData(Entity e) {
        if (!(e instanceof net.minecraftforge.entity.IEntityAdditionalSpawnData data)) return null;
        io.netty.buffer.ByteBuf bytes = io.netty.buffer.Unpooled.buffer();
        data.writeSpawnData(new net.minecraft.network.FriendlyByteBuf(bytes));
        return io.netty.buffer.ByteBufUtil.getBytes(bytes);
    }
    @Override public void m_5797_(ClientGamePacketListener listener) { listener.handleAddEntity(this); }
}

// Stand-in for Minecraft 1.20.1's ClientGamePacketListener (SRG names); the client's handling of what the server sends about entities and its player.
package net.minecraft.network.protocol.game;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface ClientGamePacketListener {
    /** The client's level, where the server's entities are mirrored. */
    Level clientLevel();
    /** The client's own player. */
    Player clientPlayer();

    default void handleAddEntity(ClientboundAddEntityPacket p) {
        Entity e = p.type().m_20615_(clientLevel());
        if (e == null) return;
        e.m_20234_(p.id());
        e.m_20084_(p.uuid());
        e.m_7678_(p.x(), p.y(), p.z(), p.yRot(), p.xRot());
        e.m_20256_(p.velocity());
        if (p.spawnData() != null && e instanceof net.minecraftforge.entity.IEntityAdditionalSpawnData data)
            data.readSpawnData(new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.wrappedBuffer(p.spawnData())));
        clientLevel().m_7967_(e);
    }
    default void handleSetEntityData(ClientboundSetEntityDataPacket p) {
        Entity e = clientLevel().m_6815_(p.id());
        if (e != null) e.m_20088_().m_135356_(p.packedItems());
    }
    default void handleTeleportEntity(ClientboundTeleportEntityPacket p) {
        Entity e = clientLevel().m_6815_(p.id());
        if (e != null) e.m_6453_(p.x(), p.y(), p.z(), p.yRot(), p.xRot(), 3, true);
    }
    default void handleRemoveEntities(ClientboundRemoveEntitiesPacket p) {
        for (int id : p.ids()) {
            Entity e = clientLevel().m_6815_(id);
            if (e != null) e.m_142687_(Entity.RemovalReason.DISCARDED);
        }
    }
    default void handleContainerSetSlot(ClientboundContainerSetSlotPacket p) {
        // Only container -2 is applied; Minecraft also handles -1, the carried stack, and the open
        // menu's slots.
        if (p.containerId() == -2) clientPlayer().m_150109_().m_6836_(p.slot(), p.item());
    }
    /** handleMovePlayer. */
    default void m_5682_(ClientboundPlayerPositionPacket p) {
        // Only moves the player; Minecraft also applies relative flags and answers with
        // ServerboundAcceptTeleportationPacket.
        clientPlayer().m_19890_(p.getX(), p.getY(), p.getZ(), p.getYRot(), p.getXRot());
    }
}

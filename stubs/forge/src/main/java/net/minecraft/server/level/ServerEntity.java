// Stand-in for Minecraft 1.20.1's ServerEntity (SRG names): sends one entity to the players that see it, whole when a
// player starts seeing it, then each tick its move and its changed data.
package net.minecraft.server.level;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundTeleportEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;

public class ServerEntity {
    private final Entity f_8510_;
    private final Consumer<Packet<?>> f_8513_;
    private ClientboundTeleportEntityPacket lastSentPosition;

    public ServerEntity(Entity entity, Consumer<Packet<?>> broadcast) {
        this.f_8510_ = entity;
        this.f_8513_ = broadcast;
    }

    /** sendChanges: the entity's move since the last call and its changed data go to every player that sees it. */
    public void m_8533_() {
        ClientboundTeleportEntityPacket at = new ClientboundTeleportEntityPacket(f_8510_);
        if (!at.equals(lastSentPosition)) f_8513_.accept(at);
        lastSentPosition = at;
        List<SynchedEntityData.DataValue<?>> changed = f_8510_.m_20088_().m_135378_();
        if (changed != null) f_8513_.accept(new ClientboundSetEntityDataPacket(f_8510_.m_19879_(), changed));
    }

    /** addPairing: the entity reaches the player's client whole. */
    public void m_8541_(ServerPlayer player) {
        player.f_8906_.send(new ClientboundAddEntityPacket(f_8510_));
        player.f_8906_.send(new ClientboundSetEntityDataPacket(f_8510_.m_19879_(), f_8510_.m_20088_().m_252804_()));
    }

    /** removePairing. */
    public void m_8534_(ServerPlayer player) { player.f_8906_.send(new ClientboundRemoveEntitiesPacket(f_8510_.m_19879_())); }
}

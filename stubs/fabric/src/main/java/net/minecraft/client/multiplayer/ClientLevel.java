// Stand-in for Minecraft's ClientLevel: shows the blocks and sounds of the server level of this process and holds its
// own copy of each entity there (players aside: the client's own player is its LocalPlayer). A copy is made from the
// entity's type under its id when the server adds it (firing ClientEntityEvents.ENTITY_LOAD), takes the server's
// position, rotation and changed synched data on each client tick, and is removed with the entity.
package net.minecraft.client.multiplayer;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** Each server entity with this level's copy of it. */
    private final Map<Entity, Entity> copies = new LinkedHashMap<>();

    public ClientLevel(ServerLevel shown) {
        super(shown);
        shown.getAllEntities().forEach(this::load);
        shown.watchers.add(this::load);
    }

    private void load(Entity entity) {
        if (entity instanceof Player) {
            return;
        }
        Entity copy = entity.getType().create(this, EntitySpawnReason.LOAD);
        copy.setId(entity.getId());
        copy.snapTo(entity.position(), entity.getYRot(), entity.getXRot());
        copy.getEntityData().assignValues(entity.getEntityData().getNonDefaultValues());
        copies.put(entity, copy);
        addFreshEntity(copy);
        ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(copy, this);
    }

    /** What the server sent since the last client tick: removals, then positions, rotations and changed data. */
    public void handleEntityUpdates() {
        copies.entrySet().removeIf(e -> {
            Entity entity = e.getKey();
            Entity copy = e.getValue();
            if (entity.isRemoved()) {
                copy.discard();
                return true;
            }
            copy.snapTo(entity.position(), entity.getYRot(), entity.getXRot());
            copy.getEntityData().assignValues(entity.getEntityData().packDirty());
            return false;
        });
        dropRemovedEntities();
    }

    @Override
    public boolean isClientSide() {
        return true;
    }
}

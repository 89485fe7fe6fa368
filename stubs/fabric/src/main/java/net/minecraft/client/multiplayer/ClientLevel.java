// Stand-in for Minecraft's ClientLevel: shows the server level of this process (its blocks, entities and sounds;
// no entity sync), firing ClientEntityEvents.ENTITY_LOAD for each entity it comes to show.
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ServerLevel shown) {
        super(shown);
        shown.getAllEntities().forEach(this::load);
        shown.watchers.add(this::load);
    }

    private void load(Entity entity) {
        ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    @Override
    public boolean isClientSide() {
        return true;
    }
}

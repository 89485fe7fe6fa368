// Stand-in for Minecraft 1.20.1's ClientLevel (SRG names): the client's copy of the level, ticked by the client.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) { super(dimension, true); }

    public void m_104627_(int id, Entity entity) { m_7967_(entity); }

    public Iterable<Entity> m_104735_() { return allEntities(); }

    /** animateTick: ambient particles and sounds around the player's block; the stand-in shows and plays none. */
    public void m_104784_(int x, int y, int z) {}

    /** The client's level tick: time, then every entity (removed ones leave the level). */
    public void m_104804_() {
        tickTime();
        tickEntities();
        for (Entity entity : allEntities()) if (entity.m_213877_()) removeEntity(entity);
    }
}

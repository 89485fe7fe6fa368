// Stand-in for Minecraft 1.20.1's ExperienceOrb (SRG names); an orb a touching player takes (a mixin target of 002).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) { super(type, level); }
    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    /** playerTouch: on the server the player takes the orb (the stand-in keeps no experience). */
    @Override public void m_6123_(Player player) { if (!m_9236_().f_46443_) m_146870_(); }
}

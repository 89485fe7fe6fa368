// Stand-in for Minecraft 1.20.1's DamageSources (SRG names); the damage sources 002 and the stand-in create.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public class DamageSources {
    public DamageSource m_269063_() { return new DamageSource(DamageTypes.key("drown")); }
    public DamageSource m_269264_() { return new DamageSource(DamageTypes.key("generic")); }
    public DamageSource m_269515_() { return new DamageSource(DamageTypes.key("fly_into_wall")); }
    /** explosion: a player's explosion when it has both a direct and a causing entity. */
    public DamageSource m_269036_(@Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(DamageTypes.key(direct != null && causing != null ? "player_explosion" : "explosion"), direct, causing);
    }
}

// Stand-in for Minecraft 1.20.1's DamageSource (SRG names); a damage type with its direct and causing entities.
package net.minecraft.world.damagesource;

import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    /**
     * A fixed name list, where the game uses its bypasses_armor damage type tag.
     */
    private static final Set<String> BYPASSES_ARMOR = Set.of("starve", "drown", "fell_out_of_world", "generic_kill", "magic");
    private final ResourceKey<DamageType> type;
    @Nullable private final Entity directEntity, causingEntity;
    @Nullable private final Vec3 position;

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity direct, @Nullable Entity causing, @Nullable Vec3 position) {
        this.type = type; this.directEntity = direct; this.causingEntity = causing; this.position = position;
    }
    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity direct, @Nullable Entity causing) { this(type, direct, causing, null); }
    public DamageSource(ResourceKey<DamageType> type) { this(type, null, null, null); }

    /**
     * The key's path; the game gives the type's message id, such as outOfWorld for
     * fell_out_of_world.
     */
    public String m_19385_() { return type.m_135782_().m_135815_(); }
    @Nullable public Entity m_7640_() { return directEntity; }
    @Nullable public Entity m_7639_() { return causingEntity; }
    @Nullable public Vec3 m_7270_() { return position != null ? position : directEntity != null ? directEntity.m_20182_() : null; }
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.equals(key); }
    public boolean bypassesArmor() { return BYPASSES_ARMOR.contains(m_19385_()); }
    public boolean bypassesInvulnerability() { return m_19385_().equals("fell_out_of_world") || m_19385_().equals("generic_kill"); }
    public boolean isExplosion() { return m_19385_().endsWith("explosion"); }
    @Override public String toString() { return "DamageSource (" + m_19385_() + ")"; }
}

// Stand-in for Minecraft 1.20.1's Explosion (SRG names); blocks in the blast sphere break, entities near it are hurt and pushed, with Forge's Detonate event between.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    @Nullable private final Entity source;
    private final DamageSource damageSource;
    private final double x, y, z;
    private final float radius;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, @Nullable Entity source, @Nullable DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator,
                     double x, double y, double z, float radius, boolean fire, BlockInteraction interaction) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z; this.radius = radius; this.blockInteraction = interaction;
        this.damageSource = damageSource != null ? damageSource : level.m_269111_().m_269036_(source, source);
    }
    public Vec3 getPosition() { return new Vec3(x, y, z); }

    /** explode: collects the blocks and entities, posts ExplosionEvent.Detonate, hurts and pushes the entities left in its list. */
    public void m_46061_() {
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.m_274561_(x, y, z);
        if (blockInteraction != BlockInteraction.KEEP)
            for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
                BlockPos p = c.m_7918_(dx, dy, dz);
                // The game traces rays from the center and stops each by block blast resistance;
                // this stub takes every non-air block within a fixed sphere.
                if (dx * dx + dy * dy + dz * dz <= radius * radius * 0.5 && !level.m_8055_(p).m_60795_()) toBlow.add(p);
            }
        double d = radius * 2.0;
        List<Entity> entities = level.m_45933_(source, new AABB(x - d, y - d, z - d, x + d, y + d, z + d));
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, entities));
        Vec3 center = getPosition();
        for (Entity e : entities) {
            double dist = Math.sqrt(e.m_20238_(center)) / d;
            if (dist > 1.0) continue;
            Vec3 dir = e.m_20182_().m_82546_(center).m_82541_();
            double impact = 1.0 - dist;
            // The game scales impact by how much of the entity the blast can see, so walls shield
            // it; this stub does not.
            e.m_6469_(damageSource, (float) ((impact * impact + impact) / 2.0 * 7.0 * d + 1.0));
            if (!e.m_213877_()) e.m_20256_(e.m_20184_().m_82549_(dir.m_82490_(impact)));
        }
    }
    /** finalizeExplosion: the collected blocks become air. */
    public void m_46075_(boolean spawnParticles) {
        for (BlockPos p : toBlow) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
    }

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY }
}

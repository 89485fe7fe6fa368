// Stand-in for Minecraft 1.20.1's ProjectileUtil (SRG names).
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    /** getEntityHitResult: the nearest entity whose box the segment from..to crosses, within maxDistSq of from. */
    @Nullable
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, double maxDistSq) {
        double best = maxDistSq;
        EntityHitResult result = null;
        for (Entity e : shooter.m_9236_().m_6249_(shooter, area, filter)) {
            // The game grows each box by that entity's own pick radius, not by a fixed 0.3 as
            // here.
            AABB box = e.m_20191_().m_82400_(0.3);
            Optional<Vec3> hit = box.m_82390_(from) ? Optional.of(from) : box.m_82371_(from, to);
            if (hit.isPresent() && from.m_82557_(hit.get()) < best) {
                best = from.m_82557_(hit.get());
                result = new EntityHitResult(e, hit.get());
            }
        }
        return result;
    }
}

// Stand-in for Forge's PacketDistributor: which server players a packet goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(List::of);
    /** Players in the point's dimension within r2 blocks of it, except the excluded one (Forge hands r2 to the player
     *  list's broadcast as a radius, which it squares). */
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(p -> players().stream()
            .filter(sp -> sp != p.excluded && sp.m_9236_().m_46472_().equals(p.dim))
            .filter(sp -> sq(sp.m_20185_() - p.x) + sq(sp.m_20186_() - p.y) + sq(sp.m_20189_() - p.z) < sq(p.r2))
            .toList());
    /** The players whose clients see the entity (its trackers), not the entity itself. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(e -> List.copyOf(((ServerLevel) e.m_9236_()).seenBy(e)));

    private final Function<T, List<ServerPlayer>> targets;

    private PacketDistributor(Function<T, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input.get()));
    }

    private static double sq(double d) { return d * d; }

    private static List<ServerPlayer> players() {
        return ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_();
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        public List<ServerPlayer> players() { return players.get(); }
    }

    public static final class TargetPoint {
        private final ServerPlayer excluded;
        private final double x, y, z, r2;
        private final ResourceKey<Level> dim;

        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this(null, x, y, z, r2, dim);
        }
    }
}

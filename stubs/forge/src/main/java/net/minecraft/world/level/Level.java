// Stand-in for Minecraft 1.20.1's Level (SRG names); block states in chunks, entities by id and UUID, ray casts and block boxes, explosions, ticks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;

public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));
    private static final Holder<Biome> PLAINS = Holder.m_205709_(new Biome(0.8F));
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private final ChunkSource chunkSource = new ChunkSource(this);
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final DamageSources damageSources = new DamageSources();
    /** Sounds played in this level, oldest first: what a run can read back. */
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    private long gameTime, dayTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) { this.dimension = dimension; this.f_46443_ = isClientSide; }

    public ResourceKey<Level> m_46472_() { return dimension; }
    /**
     * The game's server level gives its server here; this stub always gives null.
     */
    @Nullable public MinecraftServer m_7654_() { return null; }
    public DamageSources m_269111_() { return damageSources; }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public float m_46722_(float partialTick) { return 0.0F; }
    public Holder<Biome> m_204166_(BlockPos pos) { return PLAINS; }
    /**
     * Fixed for all dimensions; the game reads the build range from the dimension type.
     */
    public int m_141937_() { return -64; }
    public int m_151558_() { return 320; }

    // ---- blocks ----
    public ChunkSource m_7726_() { return chunkSource; }
    public LevelChunk m_6325_(int x, int z) { return chunkSource.m_62227_(x, z, true); }
    public boolean m_7232_(int x, int z) { return true; }
    @Override public BlockState m_8055_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_8055_(pos); }
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) return false;
        // The flags are ignored here, where the game uses them to choose neighbor and client
        // updates.
        m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).setBlockState(pos, state);
        return true;
    }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /** Adds the collision boxes (in level coordinates) of the blocks inside the area. */
    public void collectBlockBoxes(AABB area, List<AABB> out) {
        int x0 = (int) Math.floor(area.f_82288_ - 1e-7), x1 = (int) Math.floor(area.f_82291_ + 1e-7);
        int y0 = (int) Math.floor(area.f_82289_ - 1e-7) - 1, y1 = (int) Math.floor(area.f_82292_ + 1e-7);
        int z0 = (int) Math.floor(area.f_82290_ - 1e-7), z1 = (int) Math.floor(area.f_82293_ + 1e-7);
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++) for (int z = z0; z <= z1; z++) {
            BlockPos p = new BlockPos(x, y, z);
            for (AABB b : m_8055_(p).m_60812_(this, p).m_83299_()) {
                AABB moved = b.m_82386_(x, y, z);
                if (moved.m_82381_(area)) out.add(moved);
            }
        }
    }

    /** clip: the first block whose collision box the ray meets, walking the blocks along it. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        // The context's block and fluid modes are ignored: the ray meets collision shapes only,
        // where the game may use outline or visual shapes and stop at fluids.
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dx), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dy), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1.0 / dz);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z);
        for (int steps = 0; steps < 4096; steps++) {
            BlockPos p = new BlockPos(x, y, z);
            BlockHitResult hit = clipBlock(p, from, to);
            if (hit != null) return hit;
            double t = Math.min(tx, Math.min(ty, tz));
            if (t > 1.0) break;
            if (t == tx) { x += sx; tx += tdx; } else if (t == ty) { y += sy; ty += tdy; } else { z += sz; tz += tdz; }
        }
        return BlockHitResult.m_82426_(to, back(to.m_82546_(from)), BlockPos.m_274446_(to));
    }
    /** The face a ray along 'step' meets first: the opposite of its nearest direction. */
    private static Direction back(Vec3 step) {
        double dx = step.f_82479_, dy = step.f_82480_, dz = step.f_82481_;
        return Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.WEST : Direction.EAST)
                : Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? Direction.DOWN : Direction.UP) : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
    }
    @Nullable private BlockHitResult clipBlock(BlockPos p, Vec3 from, Vec3 to) {
        BlockHitResult best = null;
        double bestDist = Double.MAX_VALUE;
        // As the game's shape clip: a ray starting inside a box hits it 0.001 of the way along.
        Vec3 step = to.m_82546_(from), in = from.m_82549_(step.m_82490_(0.001));
        if (step.m_82556_() < 1.0E-7) return null;
        for (AABB local : m_8055_(p).m_60812_(this, p).m_83299_()) {
            if (local.m_82386_(p.m_123341_(), p.m_123342_(), p.m_123343_()).m_82390_(in)) return new BlockHitResult(in, back(step), p, true);
        }
        for (AABB local : m_8055_(p).m_60812_(this, p).m_83299_()) {
            AABB b = local.m_82386_(p.m_123341_(), p.m_123342_(), p.m_123343_());
            Optional<Vec3> hit = b.m_82371_(from, to);
            if (hit.isEmpty() || from.m_82557_(hit.get()) >= bestDist) continue;
            Vec3 h = hit.get();
            double e = 1e-7;
            Direction face = Math.abs(h.f_82479_ - b.f_82288_) < e ? Direction.WEST : Math.abs(h.f_82479_ - b.f_82291_) < e ? Direction.EAST
                    : Math.abs(h.f_82480_ - b.f_82289_) < e ? Direction.DOWN : Math.abs(h.f_82480_ - b.f_82292_) < e ? Direction.UP
                    : Math.abs(h.f_82481_ - b.f_82290_) < e ? Direction.NORTH : Direction.SOUTH;
            bestDist = from.m_82557_(h);
            best = new BlockHitResult(h, face, p, false);
        }
        return best;
    }

    // ---- entities ----
    /** addFreshEntity: the entity joins this level. */
    public boolean m_7967_(Entity e) {
        if (e.m_9236_() != this) e.setLevel(this);
        e.revive();
        // The game refuses an entity already marked removed or whose UUID is present, and posts
        // EntityJoinLevelEvent, which may cancel; this stub revives and adds any entity.
        entities.put(e.m_19879_(), e);
        return true;
    }
    /** Takes a removed entity out of this level and posts EntityLeaveLevelEvent. */
    public void removeEntity(Entity e) {
        if (entities.remove(e.m_19879_()) != null) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
    }
    @Nullable public Entity m_6815_(int id) { return entities.get(id); }
    public Iterable<Entity> allEntities() { return List.copyOf(entities.values()); }
    public List<Entity> m_6249_(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e != except && e.m_20191_().m_82381_(area) && filter.test(e)) out.add(e);
        return out;
    }
    public List<Entity> m_45933_(@Nullable Entity except, AABB area) { return m_6249_(except, area, e -> !e.m_5833_()); }
    public <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) if (clazz.isInstance(e) && e.m_20191_().m_82381_(area) && filter.test(clazz.cast(e))) out.add(clazz.cast(e));
        return out;
    }
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p) out.add(p);
        return out;
    }
    @Nullable public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    /** getEntityCollisions: the boxes of the entities that others collide with (boats, shulkers; here every m_5829_ entity). */
    public List<VoxelShape> m_183134_(@Nullable Entity entity, AABB area) {
        List<VoxelShape> out = new ArrayList<>();
        // The game also skips spectators and asks the moving entity's canCollideWith, so riders of
        // one vehicle do not block each other; here only each entity's m_5829_ counts.
        for (Entity e : m_6249_(entity, area, Entity::m_5829_)) out.add(Shapes.m_83064_(e.m_20191_()));
        return out;
    }

    // ---- effects ----
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playedSounds.add(new PlayedSound(sound, source, Vec3.m_82512_(pos), volume, pitch));
    }
    /** explode: ExplosionEvent.Start may cancel it; otherwise it hurts entities and, unless NONE, breaks blocks. */
    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // The game picks the block mode from game rules, mob griefing included for MOB, and may
        // choose DESTROY_WITH_DECAY; this stub maps all kinds but NONE to DESTROY.
        Explosion explosion = new Explosion(this, source, null, null, x, y, z, radius, false,
                interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
        if (MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion))) return explosion;
        explosion.m_46061_();
        explosion.m_46075_(true);
        return explosion;
    }

    /** One tick of time and entities: each entity remembers its old position, then ticks. */
    protected void tickTime() { gameTime++; dayTime++; }
    protected void tickEntities() {
        // The game skips passengers here and ticks them after their vehicle; this stub ticks every
        // entity alone, in the order it joined.
        for (Entity e : List.copyOf(entities.values())) {
            if (e.m_213877_()) continue;
            e.setOldPosAndRot();
            e.m_8119_();
        }
    }

    public record PlayedSound(SoundEvent sound, SoundSource source, Vec3 position, float volume, float pitch) {}

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }
}

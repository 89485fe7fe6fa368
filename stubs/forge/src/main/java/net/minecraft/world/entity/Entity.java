// Stand-in for Minecraft 1.20.1's Entity (SRG names); plain state: position, rotation, velocity, box, synced data; moves by velocity against block boxes.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityEvent;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID f_19820_ = UUID.randomUUID();
    protected final SynchedEntityData f_19804_;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    private double x, y, z;
    public double f_19790_, f_19791_, f_19792_;
    public double f_19854_, f_19855_, f_19856_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float eyeHeight;
    private boolean onGround, inWater, inLava, noGravity, invulnerable, customNameVisible, shiftKeyDown;
    public boolean f_19864_, f_19794_;
    public float f_19789_;
    public int f_19797_, f_19802_;
    @Nullable private Component customName;
    @Nullable private RemovalReason removalReason;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.m_20680_();
        // Always 0.85 of the height here, even when a subclass overrides m_6380_, which the game's
        // constructor consults.
        this.eyeHeight = dimensions.f_20378_ * 0.85F;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0, 0, 0);
    }

    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return f_19820_; }
    public void m_20084_(UUID id) { this.f_19820_ = id; }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public RandomSource m_217043_() { return f_19796_; }
    /** Mojang name, as KeyManager (its only caller) calls it; the stand-in has no vehicles or passengers to drop. */
    public void unRide() {}

    // ---- position and rotation ----
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public void m_20343_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_6034_(double x, double y, double z) { m_20343_(x, y, z); this.bb = dimensions.m_20393_(x, y, z); }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void m_19890_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        m_146922_(yaw % 360.0F);
        m_146926_(Mth.m_14036_(pitch, -90.0F, 90.0F) % 360.0F);
        this.f_19854_ = x; this.f_19855_ = y; this.f_19856_ = z;
        this.f_19859_ = yRot; this.f_19860_ = xRot;
    }
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_19890_(x, y, z, yaw, pitch);
        this.f_19790_ = x; this.f_19791_ = y; this.f_19792_ = z;
    }
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        m_6034_(x, y, z);
        m_146922_(yaw);
        m_146926_(pitch);
    }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float v) { if (Float.isFinite(v)) yRot = v; }
    public void m_146926_(float v) { if (Float.isFinite(v)) xRot = v; }
    public float m_6080_() { return 0.0F; }
    public float m_5675_(float partialTick) { return partialTick == 1.0F ? yRot : f_19859_ + (yRot - f_19859_) * partialTick; }
    public float m_5686_(float partialTick) { return partialTick == 1.0F ? xRot : f_19860_ + (xRot - f_19860_) * partialTick; }
    public void m_5616_(float v) {}
    public void m_5618_(float v) {}
    public void m_6541_(float yaw, int steps) { m_5616_(yaw); }
    /** resetFallDistance. */
    public void m_146867_() { this.f_19789_ = 0.0F; }
    /** Remembers the current position and rotation as the previous tick's (done by the level before each tick). */
    public void setOldPosAndRot() {
        this.f_19854_ = this.f_19790_ = x; this.f_19855_ = this.f_19791_ = y; this.f_19856_ = this.f_19792_ = z;
        this.f_19859_ = yRot; this.f_19860_ = xRot;
    }

    // ---- motion ----
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public boolean m_20096_() { return onGround; }
    public boolean m_20069_() { return inWater; }
    public boolean m_20077_() { return inLava; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean v) { noGravity = v; }

    /** move: the velocity is clipped against block boxes and colliding entities; onGround follows. */
    public void m_6478_(MoverType type, Vec3 movement) {
        if (this.f_19794_) {
            m_6034_(x + movement.f_82479_, y + movement.f_82480_, z + movement.f_82481_);
            return;
        }
        AABB box = m_20191_();
        // The move is only clipped, with no step-up onto ledges; the game also lets an entity
        // climb up to its step height.
        Vec3 done = movement.m_82556_() == 0.0 ? movement
                : m_198894_(this, movement, box, level, level.m_183134_(this, box.m_82369_(movement)));
        m_6034_(x + done.f_82479_, y + done.f_82480_, z + done.f_82481_);
        boolean hitX = done.f_82479_ != movement.f_82479_, hitY = done.f_82480_ != movement.f_82480_, hitZ = done.f_82481_ != movement.f_82481_;
        this.onGround = hitY && movement.f_82480_ < 0.0;
        if (hitX || hitY || hitZ) m_20334_(hitX ? 0.0 : deltaMovement.f_82479_, hitY ? 0.0 : deltaMovement.f_82480_, hitZ ? 0.0 : deltaMovement.f_82481_);
        BlockPos feet = m_20183_();
        BlockState state = level.m_8055_(feet);
        // m_7840_ runs only on landing here, and the fall distance grows in this method; the game
        // calls it on every move and grows the distance inside it.
        if (onGround) { m_7840_(done.f_82480_, true, level.m_8055_(feet.m_7495_()), feet.m_7495_()); }
        else if (done.f_82480_ < 0) this.f_19789_ -= (float) done.f_82480_;
        // Water and lava mean only the block at the feet, read after each move; the game measures
        // fluid overlap with the whole box during the base tick.
        this.inWater = state.m_60734_() == net.minecraft.world.level.block.Blocks.f_49990_;
        this.inLava = state.m_60734_() == net.minecraft.world.level.block.Blocks.f_49991_;
    }

    /** collideBoundingBox: the part of the move the box can make, axis by axis (Y first), against the level's block boxes plus the given shapes. */
    public static Vec3 m_198894_(@Nullable Entity entity, Vec3 movement, AABB box, Level level, List<VoxelShape> shapes) {
        List<AABB> boxes = new ArrayList<>();
        for (VoxelShape s : shapes) boxes.addAll(s.m_83299_());
        level.collectBlockBoxes(box.m_82369_(movement), boxes);
        double dy = clip(1, box, boxes, movement.f_82480_);
        box = box.m_82386_(0, dy, 0);
        boolean xFirst = Math.abs(movement.f_82479_) >= Math.abs(movement.f_82481_);
        double dx = 0, dz = 0;
        if (xFirst) { dx = clip(0, box, boxes, movement.f_82479_); box = box.m_82386_(dx, 0, 0); }
        dz = clip(2, box, boxes, movement.f_82481_); box = box.m_82386_(0, 0, dz);
        if (!xFirst) dx = clip(0, box, boxes, movement.f_82479_);
        return new Vec3(dx, dy, dz);
    }

    private static double clip(int axis, AABB box, List<AABB> boxes, double d) {
        for (AABB o : boxes) {
            if (Math.abs(d) < 1.0E-7) return 0.0;
            boolean overlapOthers = switch (axis) {
                case 0 -> o.f_82289_ < box.f_82292_ - 1e-7 && o.f_82292_ > box.f_82289_ + 1e-7 && o.f_82290_ < box.f_82293_ - 1e-7 && o.f_82293_ > box.f_82290_ + 1e-7;
                case 1 -> o.f_82288_ < box.f_82291_ - 1e-7 && o.f_82291_ > box.f_82288_ + 1e-7 && o.f_82290_ < box.f_82293_ - 1e-7 && o.f_82293_ > box.f_82290_ + 1e-7;
                default -> o.f_82288_ < box.f_82291_ - 1e-7 && o.f_82291_ > box.f_82288_ + 1e-7 && o.f_82289_ < box.f_82292_ - 1e-7 && o.f_82292_ > box.f_82289_ + 1e-7;
            };
            if (!overlapOthers) continue;
            double bMin = axis == 0 ? box.f_82288_ : axis == 1 ? box.f_82289_ : box.f_82290_;
            double bMax = axis == 0 ? box.f_82291_ : axis == 1 ? box.f_82292_ : box.f_82293_;
            double oMin = axis == 0 ? o.f_82288_ : axis == 1 ? o.f_82289_ : o.f_82290_;
            double oMax = axis == 0 ? o.f_82291_ : axis == 1 ? o.f_82292_ : o.f_82293_;
            if (d > 0 && oMin >= bMax - 1e-7) d = Math.min(d, oMin - bMax);
            else if (d < 0 && oMax <= bMin + 1e-7) d = Math.max(d, oMax - bMin);
        }
        return d;
    }

    /**
     * Only resets the fall distance; the game's version first has the block below take the fall
     * through fallOn, which by default deals fall damage.
     */
    protected void m_7840_(double y, boolean onGround, BlockState state, BlockPos pos) {
        if (onGround) f_19789_ = 0.0F;
    }
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }

    // ---- size and box ----
    public AABB m_20191_() { return bb; }
    public AABB m_6921_() { return bb; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public float m_20192_() { return eyeHeight; }
    /**
     * Always STANDING; the game reads the pose from synced data set by setPose.
     */
    public Pose m_20089_() { return Pose.STANDING; }
    public EntityDimensions m_6972_(Pose pose) { return type.m_20680_(); }
    /** getEyeHeight for a pose and size. */
    protected float m_6380_(Pose pose, EntityDimensions dimensions) { return dimensions.f_20378_ * 0.85F; }
    /** refreshDimensions: asks Forge listeners (EntityEvent.Size) for the size of the current pose. */
    public void m_6210_() {
        EntityDimensions old = dimensions, wanted = m_6972_(m_20089_());
        EntityEvent.Size event = new EntityEvent.Size(this, m_20089_(), old, wanted, old.f_20378_ * 0.85F, m_6380_(m_20089_(), wanted));
        MinecraftForge.EVENT_BUS.post(event);
        this.dimensions = event.getNewSize();
        this.eyeHeight = event.getNewEyeHeight();
        m_6034_(x, y, z);
    }

    // ---- state flags ----
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean v) { invulnerable = v; }
    /**
     * Leaves out the game's other cases: creative players' damage still hurting invulnerable
     * entities, and fire damage never hurting fire-immune ones.
     */
    public boolean m_6673_(DamageSource source) { return removalReason != null || invulnerable && !source.bypassesInvulnerability(); }
    public void m_6593_(@Nullable Component name) { customName = name; }
    public boolean m_8077_() { return customName != null; }
    /**
     * The bare name here; the game's display name adds team formatting and hover and click
     * details.
     */
    public Component m_5446_() { return m_7755_(); }
    public void m_20340_(boolean v) { customNameVisible = v; }
    public boolean m_20151_() { return customNameVisible; }
    public Component m_7755_() { return customName != null ? customName : Component.m_237115_(type.m_20675_()); }
    public boolean m_20159_() { return false; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean v) { shiftKeyDown = v; }
    public boolean m_5833_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_5830_() { return false; }
    /** playerTouch: a player walked into this entity. */
    public void m_6123_(Player player) {}
    public boolean m_6084_() { return removalReason == null; }
    public boolean m_213877_() { return removalReason != null; }
    @Nullable public RemovalReason m_146911_() { return removalReason; }
    /** remove: leaves the level, which posts EntityLeaveLevelEvent. */
    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        level.removeEntity(this);
    }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    /** Clears the removal mark when the entity is added to a level again. */
    public void revive() { removalReason = null; }

    // ---- interaction and damage ----
    public DamageSources m_269291_() { return level.m_269111_(); }
    /**
     * True whenever the entity is not invulnerable to the source; the game's base Entity marks
     * itself hurt and returns false either way.
     */
    public boolean m_6469_(DamageSource source, float amount) { return !m_6673_(source); }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /** spawnAtLocation: drops the stack as an item entity where this entity is. */
    @Nullable public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }
    public float m_20270_(Entity o) { return (float) Math.sqrt(m_20280_(o)); }
    public double m_20280_(Entity o) { return m_20275_(o.x, o.y, o.z); }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double m_20275_(double x, double y, double z) { double dx = this.x - x, dy = this.y - y, dz = this.z - z; return dx * dx + dy * dy + dz * dz; }

    /** tick: counts ticks and wears off invulnerability. */
    public void m_8119_() {
        f_19797_++;
        if (f_19802_ > 0) f_19802_--;
    }
    /** Whether this side simulates the entity's own movement (the server for mobs; a player's own client for players). */
    public boolean isControlledByLocalInstance() { return !level.f_46443_; }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}

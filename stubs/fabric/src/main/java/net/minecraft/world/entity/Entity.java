// Stand-in for Minecraft's Entity: keeps position, rotation, velocity, synched data and removal, and moves with block
// collision.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public enum RemovalReason { KILLED, DISCARDED }

    /**
     * A plain int here; Minecraft uses an atomic counter.
     */
    private static int nextId = 1;

    private final EntityType<?> type;
    private final Level level;
    private int id = nextId++;
    private final UUID uuid = UUID.randomUUID();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    /**
     * Never updated by move here; Minecraft adds falling distance as the entity drops.
     */
    public double fallDistance;
    private boolean noGravity;
    private boolean silent;
    private boolean shiftKeyDown;
    private RemovalReason removalReason;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    /** Subclasses define their synched values and defaults here, calling super first. */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public EntityType<?> getType() {
        return type;
    }

    public void tick() {
        yRotO = yRot;
        xRotO = xRot;
        move();
    }

    /** One step of the velocity; an axis that would enter a solid block stops and counts as a collision. */
    private void move() {
        // Gravity here is a fixed 0.08 for every entity; Minecraft's varies by kind, such as 0.04
        // for items.
        Vec3 v = noGravity ? deltaMovement : deltaMovement.add(0, -0.08, 0);
        AABB box = getBoundingBox();
        double dy = blocked(box.move(0, v.y, 0)) ? 0 : v.y;
        box = box.move(0, dy, 0);
        double dx = blocked(box.move(v.x, 0, 0)) ? 0 : v.x;
        box = box.move(dx, 0, 0);
        double dz = blocked(box.move(0, 0, v.z)) ? 0 : v.z;
        verticalCollision = dy != v.y;
        horizontalCollision = dx != v.x || dz != v.z;
        position = position.add(dx, dy, dz);
        double drag = noGravity ? 1.0 : verticalCollision ? 0.5 : 0.9;
        deltaMovement = new Vec3(dx * drag, noGravity ? dy : dy * 0.98, dz * drag);
    }

    private boolean blocked(AABB box) {
        for (int x = (int) Math.floor(box.minX); x < box.maxX; x++) {
            for (int y = (int) Math.floor(box.minY); y < box.maxY; y++) {
                for (int z = (int) Math.floor(box.minZ); z < box.maxZ; z++) {
                    // Any non-air block counts as a full solid cube; Minecraft uses each block's
                    // collision shape, so plants or water don't block.
                    if (!level.getBlockState(new BlockPos(x, y, z)).isAir()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getName() {
        // A literal id like minecraft:item here; Minecraft gives the type's translated name.
        return Component.literal(type.toString());
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public Vec3 getEyePosition() {
        return position.add(0, type.getEyeHeight(), 0);
    }

    public AABB getBoundingBox() {
        double w = type.getWidth() / 2.0;
        return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + type.getHeight(), getZ() + w);
    }

    public float distanceTo(Entity other) {
        return (float) position.distanceTo(other.position);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** Mouse turning: 0.15 degrees per unit of movement, pitch kept within ±90. */
    public void turn(double dYRot, double dXRot) {
        // Leaves yRotO and xRotO alone; Minecraft shifts them by the same turn.
        yRot += (float) dYRot * 0.15f;
        xRot = Math.max(-90f, Math.min(90f, xRot + (float) dXRot * 0.15f));
    }

    public void snapTo(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void snapTo(Vec3 pos, float yRot, float xRot) {
        snapTo(pos.x, pos.y, pos.z);
        this.yRot = yRotO = yRot;
        this.xRot = xRotO = xRot;
    }

    public void snapTo(BlockPos pos, float yRot, float xRot) {
        snapTo(new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5), yRot, xRot);
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    public RandomSource getRandom() {
        return random;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    /** The level drops removed entities at the end of its tick and no longer finds them. */
    public void remove(RemovalReason reason) {
        removalReason = reason;
    }
}

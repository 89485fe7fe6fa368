/*
 * Turns a client's report that its drone hit an entity into server-side damage and knockback. The
 * client sends the drone and target UUIDs, the speed, the velocity and the position. The server
 * checks that the drone is the sender's active one, that the target exists, is not a drone and
 * lies within range, and that the capped speed is at least MIN_DAMAGE_SPEED. Damage scales with
 * speed above that threshold. Players, other living entities and non-living entities each get
 * their own damage call and knockback rule, and the config switch can turn the whole effect off.
 */
package com.meltanor.network;

import com.meltanor.FPVMod;
import com.meltanor.FpvConfig;
import com.meltanor.entity.DroneEntity;
import com.meltanor.entity.IVDamageHelper;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

public class DroneEntityHitPacket {
    private final UUID droneId;
    private final UUID targetId;
    private final float speed;
    private final float velX, velY, velZ;
    private final double posX, posY, posZ;

    /**
     * MAX_SPEED caps the reported speed, MAX_DAMAGE caps the computed damage, and MIN_DAMAGE_SPEED
     * is both the cutoff and the zero point of the damage formula.
     */
    private static final float MAX_SPEED = 60f;
    private static final float MAX_DAMAGE = 40f;
    private static final float MIN_DAMAGE_SPEED = 5f;
    private static final double MAX_HIT_DISTANCE_SQ = 100;

    public DroneEntityHitPacket(UUID droneId, UUID targetId, float speed,
                              float velX, float velY, float velZ,
                              double posX, double posY, double posZ) {
        this.droneId = droneId;
        this.targetId = targetId;
        this.speed = speed;
        this.velX = velX;
        this.velY = velY;
        this.velZ = velZ;
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
    }

    /**
     * Encode and decode must keep the same order: two UUIDs, four floats, then three doubles.
     */
    public static void encode(DroneEntityHitPacket msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.droneId);
        buf.m_130077_(msg.targetId);
        buf.writeFloat(msg.speed);
        buf.writeFloat(msg.velX);
        buf.writeFloat(msg.velY);
        buf.writeFloat(msg.velZ);
        buf.writeDouble(msg.posX);
        buf.writeDouble(msg.posY);
        buf.writeDouble(msg.posZ);
    }

    public static DroneEntityHitPacket decode(FriendlyByteBuf buf) {
        return new DroneEntityHitPacket(
            buf.m_130259_(),
            buf.m_130259_(),
            buf.readFloat(),
            buf.readFloat(),
            buf.readFloat(),
            buf.readFloat(),
            buf.readDouble(),
            buf.readDouble(),
            buf.readDouble()
        );
    }

    public static void handle(DroneEntityHitPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            ServerLevel level = sender.m_284548_();

            // IMPORTANT: Only process if this drone is the player's active drone
            UUID serverDroneId = FPVMod.getServerActiveDroneId(sender.m_20148_());
            // Any other drone id, or a sender with no active drone, ends handling without effect.
            if (serverDroneId == null || !serverDroneId.equals(msg.droneId)) return;

            Entity targetEntity = level.m_8791_(msg.targetId);
            if (targetEntity == null || !targetEntity.m_6084_()) return;

            // Hits on other drones are skipped here, so drone-on-drone contact deals no damage
            // through this path.
            if (targetEntity instanceof DroneEntity) return;

            double distSq = sender.m_20280_(targetEntity);
            // The range check is measured from the sender player, not from the reported drone
            // position, and any m_20280_ value above 400.0 is dropped.
            if (distSq > 400.0) return;

            // The absolute value is capped before the threshold check, so a reported -70 counts as
            // 60, and anything under 5 deals nothing.
            float speed = Math.min(Math.abs(msg.speed), MAX_SPEED);
            if (speed < MIN_DAMAGE_SPEED) return;

            // Drone collision damage can be disabled in the config
            if (!FpvConfig.getDroneCollisionDamage()) return;

            // Damage grows linearly with speed above the damage threshold
            float mass = 1.58f;
            // Damage is (speed - 5) * 1.58 * 2. At speed 15 that is 10 * 3.16 = 31.6; at speed 20
            // it would be 47.4, so the 40 cap applies, which happens from about speed 17.7 upward.
            float damage = Math.min((speed - MIN_DAMAGE_SPEED) * mass * 2f, MAX_DAMAGE);

            if (targetEntity instanceof Player player) {
                // When m_7500_ is true, the player gets neither damage nor knockback.
                if (!player.m_7500_()) {
                    player.m_6469_(sender.m_269291_().m_269515_(), damage);

                    // Player knockback is 0.3 plus 0.05 per unit above 5, capped at 1.0. For
                    // example, speed 15 gives 0.8, and the cap is reached at speed 19.
                    float knockbackStrength = Math.min((speed - MIN_DAMAGE_SPEED) * 0.05f + 0.3f, 1.0f);
                    Vec3 droneVel = new Vec3(msg.velX, msg.velY, msg.velZ);
                    // Knockback needs an m_82556_ value above 0.001 for the sent velocity; the
                    // damage above is applied regardless.
                    if (droneVel.m_82556_() > 0.001) {
                        Vec3 dir = droneVel.m_82541_();
                        // The negated x and z of the drone's direction are passed.
                        player.m_147240_(knockbackStrength, -dir.f_82479_, -dir.f_82481_);
                        // The vertical push follows the drone's own y direction, scaled down to a
                        // quarter. For example, a direction y of -0.5 at strength 0.8 adds -0.1.
                        double verticalKick = dir.f_82480_ * knockbackStrength * 0.25;
                        player.m_20256_(player.m_20184_().m_82520_(0, verticalKick, 0));
                        player.f_19864_ = true;
                    }
                }
            } else if (targetEntity instanceof LivingEntity living) {
                living.m_6469_(sender.m_269291_().m_269515_(), damage);

                // Non-player living targets get a steeper curve and a higher cap: 0.3 plus 0.08
                // per unit above 5, up to 1.5. Speed 15 gives 1.1, and the cap is reached at speed
                // 20.
                float knockbackStrength = Math.min((speed - MIN_DAMAGE_SPEED) * 0.08f + 0.3f, 1.5f);
                Vec3 droneVel = new Vec3(msg.velX, msg.velY, msg.velZ);
                if (droneVel.m_82556_() > 0.001) {
                    Vec3 dir = droneVel.m_82541_();
                    living.m_147240_(knockbackStrength, -dir.f_82479_, -dir.f_82481_);
                    living.f_19864_ = true;
                }
            } else {
                // Non-living entities: use raw HP damage where the helper supports the entity
                if (IVDamageHelper.isIVEntity(targetEntity)) {
                    IVDamageHelper.dealRawHpDamage(targetEntity, damage);
                } else {
                    targetEntity.m_6469_(sender.m_269291_().m_269515_(), damage);
                }

                Vec3 droneVel = new Vec3(msg.velX, msg.velY, msg.velZ);
                if (droneVel.m_82556_() > 0.001) {
                    Vec3 dir = droneVel.m_82541_();
                    float knockbackStrength = Math.min((speed - MIN_DAMAGE_SPEED) * 0.08f + 0.3f, 1.5f);
                    // Here the push is added along the drone's direction itself, not negated. For
                    // example, direction (1, 0, 0) at speed 10 gives strength 0.7 and adds 0.7 to
                    // the x motion.
                    Vec3 motion = targetEntity.m_20184_().m_82549_(dir.m_82490_(knockbackStrength));
                    targetEntity.m_20256_(motion);
                    targetEntity.f_19864_ = true;
                }
            }
        });
        ctx.get().setPacketHandled(true);
    }
}

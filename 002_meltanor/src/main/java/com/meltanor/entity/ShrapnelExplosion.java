/*
 * Resolves one explosion on the server in a fixed order. Living entities take shrapnel and blast
 * damage first, then other entities take shrapnel damage; after that come optional door opening, a
 * debug packet of fragment rays, optional particles and an optional sound packet. Damage to living
 * entities is collected in one map from three passes, which is then applied once per entry. The
 * first pass checks line of sight to every entity in range, the second casts evenly spread
 * fragment rays at entities the first pass skipped, and the third adds a blast wave that overrides
 * or raises earlier values. The pilot found from the source, and every DroneEntity, are left out
 * of every damage pass.
 */
package com.meltanor.entity;

import com.meltanor.FPVMod;
import com.meltanor.FpvConfig;
import com.meltanor.network.ExplosionSoundPacket;
import com.meltanor.network.ModNetwork;
import com.meltanor.network.ShrapnelDebugPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public class ShrapnelExplosion {

    private static final double TWO_PI = Math.PI * 2;

    /**
     * Fragments within this distance of the center deal full peak damage in calculateDamage.
     */
    private static final double LETHAL_RANGE = 1.5;

    /**
     * Peak shrapnel damage is 10 + 3 × power, e.g. 16 for power 2.
     */
    private static final float POWER_BASE_DAMAGE = 10.0f;

    private static final float POWER_SCALE_DAMAGE = 3.0f;

    public static void detonate(ServerLevel level, Vec3 center, float power,
                                int fragmentCount, Entity source, boolean customSound) {
        // Passes a null exclusion, so the sound reaches every nearby player.
        detonate(level, center, power, fragmentCount, source, customSound, null);
    }

    public static void detonate(ServerLevel level, Vec3 center, float power,
                                int fragmentCount, Entity source, boolean customSound,
                                @Nullable UUID excludeSoundPlayer) {

        // Shrapnel radius grows with power but never drops under 2.5: power 0.5 gives 2.5, power 2
        // gives 6.
        double radius = Math.max(2.5, power * 3.0);

        // A player source is its own pilot, and a DroneEntity source is mapped to its pilot
        // through FPVMod; any other source leaves null, which spares no one.
        UUID pilotUUID;
        if (source instanceof ServerPlayer sp) {
            pilotUUID = sp.m_20148_();
        } else if (source instanceof DroneEntity drone) {
            pilotUUID = FPVMod.findPilotForDrone(drone.m_20148_());
        } else {
            pilotUUID = null;
        }

        // The shrapnel passes add to this map, and the blast pass overrides or raises its values;
        // it is applied once at the end, so each entity is damaged a single time.
        Map<LivingEntity, Float> damageMap = new HashMap<>();

        // Parallel lists with one entry per fragment ray, used only for the debug packet.
        List<Vec3> rayEnds = new ArrayList<>(fragmentCount);
        List<Boolean> rayHits = new ArrayList<>(fragmentCount);

        double blastRadius = FpvConfig.getExplosionBlastRadius();

        AABB shrapnelZone = new AABB(center, center).m_82400_(radius);
        // The box query returns a cube; the nearest-point distance check below trims it to a
        // sphere.
        List<LivingEntity> allInRadius = level.m_6443_(LivingEntity.class, shrapnelZone,
                e -> e.m_6084_() && !(e instanceof DroneEntity) && !isOwnPilot(e, pilotUUID));

        for (LivingEntity living : allInRadius) {
            AABB box = living.m_20191_();
            // Clamping each center coordinate into the box bounds gives the box point nearest the
            // center, so a large entity is measured from its closest edge rather than its middle.
            double cx = Math.max(box.f_82288_, Math.min(center.f_82479_, box.f_82291_));
            double cy = Math.max(box.f_82289_, Math.min(center.f_82480_, box.f_82292_));
            double cz = Math.max(box.f_82290_, Math.min(center.f_82481_, box.f_82293_));
            double dist = center.m_82554_(new Vec3(cx, cy, cz));
            if (dist > radius) continue;

            Vec3 targetCenter = living.m_20191_().m_82399_();
            ShrapnelClip.Result los = ShrapnelClip.trace(level, center, targetCenter);
            // Multiplier 0.0 means a block stopped the line, yet the entity is still hit if that
            // block lies within 0.1 of its box center.
            if (los.damageMultiplier() == 0.0) {
                double blockDist = los.end().m_82554_(center);
                double entityDist = center.m_82554_(targetCenter);
                if (blockDist < entityDist - 0.1) continue;
            }

            // A clear line keeps 1.0 or the 0.25 wood factor, while an allowed blocked line counts
            // as 1.0. For power 2 at dist 3.75, t = (3.75 − 1.5) / 4.5 = 0.5, giving 16 × 0.25 =
            // 4, or 1 through wood.
            double losMultiplier = los.damageMultiplier() > 0 ? los.damageMultiplier() : 1.0;
            float shrapnelDamage = (float)(calculateDamage(dist, radius, power) * losMultiplier);
            // Values under 0.5 are dropped and never create a map entry.
            if (shrapnelDamage < 0.5f) continue;
            damageMap.merge(living, shrapnelDamage, Float::sum);
        }

        // Fragment rays only reach entities that the direct pass left out of the map.
        for (int i = 0; i < fragmentCount; i++) {
            Vec3 dir = goldenSpiralDirection(i, fragmentCount);
            Vec3 end = center.m_82549_(dir.m_82490_(radius));

            ShrapnelClip.Result clipResult = ShrapnelClip.trace(level, center, end);
            Vec3 effectiveEnd = clipResult.end();
            double effectiveRange = effectiveEnd.m_82554_(center);

            // hitBlock marks rays stopped by a block or ending short of the full radius; it only
            // feeds the debug display.
            boolean hitBlock = clipResult.damageMultiplier() == 0.0 || effectiveRange < radius - 0.1;
            rayEnds.add(effectiveEnd);
            rayHits.add(hitBlock);

            // The search box spans the ray's segment grown by 1 block, so entities the ray grazes
            // are found.
            AABB rayBounds = new AABB(center, effectiveEnd).m_82400_(1.0);
            List<LivingEntity> nearby = level.m_6443_(LivingEntity.class, rayBounds,
                    e -> e.m_6084_() && !(e instanceof DroneEntity) && !isOwnPilot(e, pilotUUID) && !damageMap.containsKey(e));

            for (LivingEntity living : nearby) {
                if (damageMap.containsKey(living)) continue;

                // Growing the box by 0.4 lets a ray passing close to an entity still strike it;
                // dist is where the segment first meets that box, or 0 when the center is already
                // inside it.
                AABB inflatedBox = living.m_20191_().m_82400_(0.4);
                Optional<Vec3> optHit = inflatedBox.m_82371_(center, effectiveEnd);

                double dist;
                if (optHit.isPresent()) {
                    dist = optHit.get().m_82554_(center);
                } else if (inflatedBox.m_82390_(center)) {
                    dist = 0.0;
                } else {
                    continue;
                }

                // Entities beyond where a block stopped the ray are shielded.
                if (dist > effectiveRange) continue;

                // A ray stopped by a block has multiplier 0.0, so it deals 0 and falls under the
                // 0.5 floor; only rays that reached full length, at 1.0 or 0.25, damage anyone
                // here.
                float shrapnelDamage = (float)(calculateDamage(dist, radius, power) * clipResult.damageMultiplier());
                if (shrapnelDamage < 0.5f) continue;
                // putIfAbsent keeps the first ray's value, so later rays never add to it.
                damageMap.putIfAbsent(living, shrapnelDamage);
            }
        }

        // Only a player source is credited; drones and other sources produce a damage source built
        // with null.
        ServerPlayer sourcePlayer = source instanceof ServerPlayer sp ? sp : null;
        DamageSource dmgSource = level.m_269111_().m_269036_(sourcePlayer, sourcePlayer);

        float blastDamage = FpvConfig.getExplosionBlastDamage();
        double killZone = FpvConfig.getExplosionKillZone();

        List<LivingEntity> blastTargets = level.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(blastRadius),
                e -> e.m_6084_() && !(e instanceof DroneEntity) && !isOwnPilot(e, pilotUUID));

        for (LivingEntity target : blastTargets) {
            AABB box = target.m_20191_();
            double cx = Math.max(box.f_82288_, Math.min(center.f_82479_, box.f_82291_));
            double cy = Math.max(box.f_82289_, Math.min(center.f_82480_, box.f_82292_));
            double cz = Math.max(box.f_82290_, Math.min(center.f_82481_, box.f_82293_));
            double dist = center.m_82554_(new Vec3(cx, cy, cz));
            if (dist > blastRadius) continue;

            Vec3 targetCenter = box.m_82399_();
            // The blast needs a line that is clear except through doors; any other block, wood
            // included, protects fully.
            if (!ShrapnelClip.checkBlastLos(level, center, targetCenter)) continue;

            float waveDamage;
            // Inside the kill zone the value 1000 marks a kill, which later bypasses the 60 cap.
            if (dist <= killZone) {
                waveDamage = 1000.0f;
            } else if (blastRadius <= killZone) {
                continue;
            } else {
                // Cubic falloff: with a kill zone of 2, a blast radius of 6 and blast damage of
                // 20, an entity at distance 4 has t = 0.5 and takes 20 × 0.125 = 2.5.
                double t = (dist - killZone) / (blastRadius - killZone);
                t = Math.min(1.0, Math.max(0.0, t));
                waveDamage = (float)(blastDamage * (1 - t) * (1 - t) * (1 - t));
            }

            if (waveDamage < 0.5f) continue;

            // A kill replaces any shrapnel value; otherwise the larger of blast and shrapnel is
            // kept, so the two never add.
            if (waveDamage >= 1000.0f) {
                damageMap.put(target, 1000.0f);
            } else {
                damageMap.merge(target, waveDamage, Math::max);
            }
        }

        for (var entry : damageMap.entrySet()) {
            // Every non-kill value is capped at 60, so a summed 75 is applied as 60.
            float finalDamage = entry.getValue() >= 1000.0f
                    ? 1000.0f
                    : Math.min(entry.getValue(), 60.0f);
            applyDamageToEntity(entry.getKey(), finalDamage, dmgSource, sourcePlayer, center, power);
        }

        Map<Entity, Float> nonLivingDamage = new HashMap<>();
        // Non-living entities take only shrapnel damage and get no blast pass.
        List<Entity> nonLivingInRadius = level.m_6249_(source, shrapnelZone,
                e -> e.m_6084_() && !(e instanceof LivingEntity) && !(e instanceof DroneEntity));

        for (Entity nonLiving : nonLivingInRadius) {
            AABB box = nonLiving.m_20191_();
            double cx = Math.max(box.f_82288_, Math.min(center.f_82479_, box.f_82291_));
            double cy = Math.max(box.f_82289_, Math.min(center.f_82480_, box.f_82292_));
            double cz = Math.max(box.f_82290_, Math.min(center.f_82481_, box.f_82293_));
            double dist = center.m_82554_(new Vec3(cx, cy, cz));
            if (dist > radius) continue;

            Vec3 targetCenter = box.m_82399_();
            ShrapnelClip.Result los = ShrapnelClip.trace(level, center, targetCenter);
            double blockDist = los.end().m_82554_(center);
            double entityDist = center.m_82554_(targetCenter);
            // Unlike the living pass, this check has no 0.1 tolerance: any block nearer than the
            // box center shields the entity.
            if (los.damageMultiplier() == 0.0 && blockDist < entityDist) continue;

            double losMultiplier = los.damageMultiplier() > 0 ? los.damageMultiplier() : 1.0;
            float damage = (float)(calculateDamage(dist, radius, power) * losMultiplier);
            if (damage < 0.5f) continue;
            nonLivingDamage.merge(nonLiving, damage, Float::sum);
        }

        for (var entry : nonLivingDamage.entrySet()) {
            Entity target = entry.getKey();
            float damage = Math.min(entry.getValue(), 60.0f);
            // Entities the helper recognizes lose raw HP through it; the rest go through m_6469_
            // with the shared damage source.
            if (IVDamageHelper.isIVEntity(target)) {
                IVDamageHelper.dealRawHpDamage(target, damage);
            } else {
                target.m_6469_(dmgSource, damage);
            }
            // Knockback points from the center to the entity's position, with length power × 0.5
            // (1.0 for power 2), and is added to the entity's current velocity.
            Vec3 knockback = target.m_20182_().m_82546_(center).m_82541_().m_82490_(power * 0.5);
            target.m_20256_(target.m_20184_().m_82549_(knockback));
            target.f_19864_ = true;
        }

        if (FpvConfig.getExplosionOpensDoors()) {
            openDoorsInRadius(level, center, blastRadius);
        }

        sendDebugPacket(level, center, rayEnds, rayHits);

        // Particles appear only when the configured block power is below 0.01.
        if (FpvConfig.getExplosionBlockPower() < 0.01f) {
            spawnEffects(level, center, power);
        }

        if (customSound) {
            boolean indoors = isIndoors(level, center);
            // The two variant bytes are drawn independently from the level's random source.
            byte closeVariant = (byte) level.f_46441_.m_188503_(2);
            byte distantVariant = (byte) level.f_46441_.m_188503_(2);
            sendExplosionSoundPacket(level, center, indoors, closeVariant, distantVariant, power, excludeSoundPlayer);
        }
    }

    private static float calculateDamage(double blastDist, double radius, float power) {
        float peakDamage = POWER_BASE_DAMAGE + POWER_SCALE_DAMAGE * power;

        // Quadratic falloff from peak at LETHAL_RANGE down to zero at radius, with t clamped to
        // [0, 1] so distances past radius give 0.
        if (blastDist <= LETHAL_RANGE) return peakDamage;

        if (radius <= LETHAL_RANGE) return 0.0f;

        double t = (blastDist - LETHAL_RANGE) / (radius - LETHAL_RANGE);
        t = Math.min(1.0, Math.max(0.0, t));
        return (float)(peakDamage * (1 - t) * (1 - t));
    }

    private static void applyDamageToEntity(LivingEntity target, float damage,
                                             DamageSource dmgSource, ServerPlayer sourcePlayer,
                                             Vec3 center, float power) {
        // With a player source, that player is passed to m_6598_ on each target before any damage.
        if (sourcePlayer != null) {
            target.m_6598_(sourcePlayer);
        }
        if (target instanceof ServerPlayer sp) {
            // A player for whom the source check or the abilities flag f_35934_ holds takes
            // neither damage nor knockback.
            if (sp.m_6673_(dmgSource)) return;
            if (sp.m_150110_().f_35934_) return;

            // Players take damage directly, with absorption, armor and protection applied by hand
            float afterAbsorb = damage;
            // Absorption soaks damage first: 10 damage against 4 absorption leaves 6 for the
            // armor, toughness and protection reductions that follow.
            float absorbed = Math.min(sp.m_6103_(), afterAbsorb);
            afterAbsorb -= absorbed;

            float armorValue = sp.m_21230_();
            float toughness = (float) sp.m_21133_(Attributes.f_22285_);
            afterAbsorb = CombatRules.m_19272_(afterAbsorb, armorValue, toughness);

            int protLevel = EnchantmentHelper.m_44856_(sp.m_6168_(), dmgSource);
            if (protLevel > 0) {
                afterAbsorb = CombatRules.m_19269_(afterAbsorb, protLevel);
            }

            float finalDamage = Math.max(afterAbsorb, 0.0f);

            // Health is set directly, then m_6053_(0) and f_19802_ = 20 are applied; the death
            // call runs only when health reaches 0 or below.
            sp.m_7911_(sp.m_6103_() - absorbed);
            float newHealth = sp.m_21223_() - finalDamage;
            sp.m_21153_(newHealth);
            sp.m_6053_(0.0F);
            sp.f_19802_ = 20;

            if (newHealth <= 0.0f) {
                sp.m_6667_(dmgSource);
            }
        } else {
            // Non-players take the capped damage through m_6469_.
            target.m_6469_(dmgSource, damage);
        }
        Vec3 knockback = target.m_20182_().m_82546_(center).m_82541_().m_82490_(power * 0.5);
        target.m_20256_(target.m_20184_().m_82549_(knockback));
        target.f_19864_ = true;
    }

    private static void openDoorsInRadius(ServerLevel level, Vec3 center, double radius) {
        BlockPos origin = BlockPos.m_274446_(center);
        // Scans a cube of side 2r+1 around the block containing the center and keeps offsets whose
        // squared length fits within radius squared; radius 3.5 gives r = 4 and admits (3,1,0),
        // since 10 ≤ 12.25.
        int r = (int) Math.ceil(radius);

        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(pos);

                    if (state.m_60734_() instanceof DoorBlock) {
                        // Only the lower half of a closed door is acted on, so a two-block door is
                        // opened through one call.
                        if (state.m_61138_(BlockStateProperties.f_61401_)
                                && state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER
                                && state.m_61138_(BlockStateProperties.f_61446_)
                                && !state.m_61143_(BlockStateProperties.f_61446_)) {
                            ((DoorBlock) state.m_60734_()).m_153165_(null, level, state, pos, true);
                        }
                    } else if (state.m_60734_() instanceof TrapDoorBlock) {
                        if (state.m_61138_(BlockStateProperties.f_61446_)
                                && !state.m_61143_(BlockStateProperties.f_61446_)) {
                            // The open property is set to true with flag 10; gates below get the
                            // same treatment.
                            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, true), 10);
                        }
                    } else if (state.m_60734_() instanceof FenceGateBlock) {
                        if (state.m_61138_(BlockStateProperties.f_61446_)
                                && !state.m_61143_(BlockStateProperties.f_61446_)) {
                            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, true), 10);
                        }
                    }
                }
            }
        }
    }

    private static Vec3 goldenSpiralDirection(int index, int total) {
        // Spreads directions evenly over a sphere: cos(phi) steps evenly from near 1 to near −1
        // (0.75, 0.25, −0.25, −0.75 for four fragments), while theta advances by 2π divided by the
        // golden ratio at each index.
        double phi = Math.acos(1 - 2 * (index + 0.5) / total);
        double theta = TWO_PI * index / ((1 + Math.sqrt(5)) / 2);

        return new Vec3(
                Math.sin(phi) * Math.cos(theta),
                Math.sin(phi) * Math.sin(theta),
                Math.cos(phi)
        );
    }

    private static void sendDebugPacket(ServerLevel level, Vec3 center,
                                         List<Vec3> rayEnds, List<Boolean> rayHits) {
        ShrapnelDebugPacket packet = new ShrapnelDebugPacket(center, rayEnds, rayHits);
        // Sent to players within 64 blocks in the explosion's dimension.
        ModNetwork.CHANNEL.send(
                PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                        center.f_82479_, center.f_82480_, center.f_82481_, 64.0, level.m_46472_())),
                packet);
    }

    private static void spawnEffects(ServerLevel level, Vec3 center, float power) {
        // A single particle is spawned, and power is not used.
        level.m_8767_(ParticleTypes.f_123812_,
                center.f_82479_, center.f_82480_, center.f_82481_, 1, 0, 0, 0, 0);
    }

    private static boolean isIndoors(ServerLevel level, Vec3 center) {
        BlockPos origin = BlockPos.m_274446_(center);
        // Five columns are sampled, the center block and its four horizontal neighbours, each up
        // to 16 blocks above.
        BlockPos[] samples = {
                origin,
                origin.m_122012_(),
                origin.m_122019_(),
                origin.m_122029_(),
                origin.m_122024_()
        };
        int ceilingCount = 0;
        for (BlockPos sample : samples) {
            for (int dy = 1; dy <= 16; dy++) {
                BlockPos above = sample.m_6630_(dy);
                BlockState state = level.m_8055_(above);
                if (!state.m_60795_() && !state.m_60631_(level, above)) {
                    ceilingCount++;
                    break;
                }
            }
        }
        // The spot counts as indoors when at least four of the five columns find a block passing
        // both state checks.
        return ceilingCount >= 4;
    }

    private static void sendExplosionSoundPacket(ServerLevel level, Vec3 center,
                                                  boolean indoors, byte closeVariant, byte distantVariant,
                                                  float power,
                                                  @Nullable UUID excludePlayerId) {
        ExplosionSoundPacket packet = new ExplosionSoundPacket(
                center, indoors, closeVariant, distantVariant, power);
        // Without an exclusion the packet goes to everyone near within 150 blocks; with one, each
        // other player in the level whose squared distance is at most 22500 is sent the packet
        // individually.
        if (excludePlayerId == null) {
            ModNetwork.CHANNEL.send(
                    PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
                            center.f_82479_, center.f_82480_, center.f_82481_, 150.0, level.m_46472_())),
                    packet);
        } else {
            double maxDistSq = 150.0 * 150.0;
            for (ServerPlayer player : level.m_6907_()) {
                if (!player.m_20148_().equals(excludePlayerId)
                        && player.m_20275_(center.f_82479_, center.f_82480_, center.f_82481_) <= maxDistSq) {
                    ModNetwork.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> player), packet);
                }
            }
        }
    }

    private static boolean isOwnPilot(LivingEntity entity, @Nullable UUID pilotUUID) {
        // Returns true only for a ServerPlayer whose UUID matches; a null pilot excludes nobody.
        if (pilotUUID == null) return false;
        if (entity instanceof ServerPlayer sp && sp.m_20148_().equals(pilotUUID)) return true;
        return false;
    }
}

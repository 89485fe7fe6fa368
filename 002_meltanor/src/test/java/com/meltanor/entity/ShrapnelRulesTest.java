/*
 * Checks the damage ShrapnelExplosion.detonate deals around one fixed centre: a kill amount close
 * in, the larger of a blast and a shrapnel falloff further out, a cap at high power, shielding by
 * walls, and which entities a drone's own detonation leaves unhurt. Each test places Target mobs
 * with target(), may build walls with wall() or place blocks directly, detonates, and then reads
 * each Target's recorded hits or an entity's health. Because Target records every amount before
 * passing it on, assertHit can check both that exactly one hit landed and how large it was.
 */
package com.meltanor.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.meltanor.FPVMod;
import com.meltanor.OnForgeHost;
import com.meltanor.registry.ModEntities;
import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import stubhost.ForgeHost;

/** The damage rules of ShrapnelExplosion: falloff, caps, shielding and who is spared (default config). */
class ShrapnelRulesTest extends OnForgeHost {
    /** The blast centre, one block above the floor; targets stand on the floor around it. */
    private static final Vec3 CENTRE = new Vec3(0.5, ForgeHost.FLOOR_Y + 2, 0.5);
    /**
     * The 0.6 wide hitbox is why target() shifts each mob by 0.3, half its width, so the face
     * nearest the centre sits exactly dx or dz away.
     */
    private static final EntityType<Target> TARGET = new EntityType<>(Target::new, EntityDimensions.m_20395_(0.6f, 1.8f), 8, "target");

    /** A mob that keeps the damage each hit brings. */
    static final class Target extends Mob {
        /**
         * Amounts in arrival order; an empty list means the explosion never touched this mob.
         */
        final List<Float> hits = new ArrayList<>();

        Target(EntityType<? extends Mob> type, Level level) { super(type, level); }

        @Override public boolean m_6469_(DamageSource source, float amount) {
            hits.add(amount);
            // The call still goes to the superclass so normal damage handling runs; the recorded
            // value is the amount asked for, before anything the superclass does with it.
            return super.m_6469_(source, amount);
        }
    }

    @Test
    void damageIsTheKillMarkerCloseThenTheLargerOfBlastAndShrapnelFallingToNothingPastTheRadius() {
        // Distances from the centre to each mob's near face: 1, 4, 6 and 12.5 blocks.
        Target close = target(1, 0), blast = target(-4, 0), shrapnel = target(0, 6), beyond = target(0, -12.5);
        // A null fourth argument means no drone set off this blast; the pilot test passes its
        // drone there.
        ShrapnelExplosion.detonate(host.serverLevel, CENTRE, 4f, 0, null, false);
        assertEquals(List.of(1000f), close.hits, "inside the kill zone");
        // Worked numbers: the blast gives 40 x 27/64 = 16.875, and the shrapnel gives 22 x
        // (8/10.5)^2, about 12.771, which the plank test reuses.
        assertHit(16.875f, blast, "blast 40 x (3/4)^3 beats shrapnel 22 x (1 - 2.5/10.5)^2");
        // 22 x (6/10.5)^2 = 22 x 0.3265, about 7.184, the same loss the bystander takes in the
        // pilot test.
        assertHit(7.184f, shrapnel, "shrapnel 22 x (1 - 4.5/10.5)^2 beats blast 5");
        assertEquals(List.of(), beyond.hits, "past the shrapnel radius 12 and the blast radius 10");

        // Both offsets are 3, so target() shifts it on both axes and it stands diagonally from the
        // centre. The mobs from the first blast stay in the level but are not checked again.
        Target capped = target(3, 3);
        ShrapnelExplosion.detonate(host.serverLevel, CENTRE, 30f, 0, null, false);
        assertHit(60f, capped, "power 30 shrapnel of about 97 is capped");
    }

    @Test
    void stoneShieldsOnePlankLetsAQuarterOfTheShrapnelThroughAndTwoStopIt() {
        // Each wall stands on the line between the centre and its mob: the first block at x 2 for
        // the mob at x 4, one plank wall at x -3, and two plank walls one behind the other at z 2
        // and 3.
        Target behindStone = target(4, 0), behindPlank = target(-4, 0), behindTwoPlanks = target(0, 4);
        wall(2, 0, Blocks.f_50069_);
        wall(-3, 0, Blocks.f_50705_);
        wall(0, 2, Blocks.f_50705_);
        wall(0, 3, Blocks.f_50705_);
        ShrapnelExplosion.detonate(host.serverLevel, CENTRE, 4f, 0, null, false);
        assertEquals(List.of(), behindStone.hits);
        // 12.771 is the unshielded shrapnel at 4 blocks from the first test, so the mob should get
        // about 3.19.
        assertHit(12.771f / 4, behindPlank, "a quarter of the shrapnel, and the blast does not pass wood");
        assertEquals(List.of(), behindTwoPlanks.hits);
    }

    @Test
    void stoneBehindTwoClosedTrapdoorsStillShields() {
        Target behindStone = target(4, 0);
        // The trapdoor state has property f_61446_ set to false, the state the test name calls
        // closed.
        BlockState closed = new TrapDoorBlock(BlockBehaviour.Properties.m_284310_()).m_49966_().m_61124_(BlockStateProperties.f_61446_, false);
        // Trapdoors fill x 1 and 2 across three rows above the floor, in front of the stone at x
        // 3.
        for (int y = ForgeHost.FLOOR_Y + 1; y <= ForgeHost.FLOOR_Y + 3; y++)
            for (int x = 1; x <= 2; x++) host.serverLevel.m_46597_(new BlockPos(x, y, 0), closed);
        wall(3, 0, Blocks.f_50069_);
        ShrapnelExplosion.detonate(host.serverLevel, CENTRE, 4f, 0, null, false);
        assertEquals(List.of(), behindStone.hits);
    }

    @Test
    void aDroneSparesItsOwnPilotAndOtherDronesWhileAnotherPlayerLosesHealthDirectly() {
        // The drone sits at the centre. The other drone and the pilot stand about 3 blocks away,
        // well inside the 6 blocks at which the bystander is hit.
        DroneEntity drone = new DroneEntity(ModEntities.DRONE.get(), host.serverLevel), other = new DroneEntity(ModEntities.DRONE.get(), host.serverLevel);
        drone.m_6034_(CENTRE.f_82479_, CENTRE.f_82480_, CENTRE.f_82481_);
        other.m_6034_(3.5, ForgeHost.FLOOR_Y + 1, 0.5);
        host.serverLevel.m_7967_(drone);
        host.serverLevel.m_7967_(other);
        ServerPlayer pilot = host.serverPlayer, bystander = new ServerPlayer(host.server, host.serverLevel, new GameProfile(UUID.randomUUID(), "Bystander"));
        pilot.m_6034_(-2.8, ForgeHost.FLOOR_Y + 1, 0.5);
        bystander.m_6034_(0.5, ForgeHost.FLOOR_Y + 1, -5.8);
        host.server.m_6846_().placeNewPlayer(bystander);
        // Linking the pilot's id to the drone's id is what makes this player the drone's own
        // pilot.
        FPVMod.setActiveDrone(pilot.m_20148_(), drone.m_20148_());
        float health = pilot.m_21223_(), otherHealth = other.m_21223_();

        ShrapnelExplosion.detonate(host.serverLevel, CENTRE, 4f, 0, drone, false);
        assertEquals(health, pilot.m_21223_(), "the pilot 3 blocks away is spared");
        assertEquals(otherHealth, other.m_21223_());
        // The bystander is checked against the pilot's starting health, so both players must start
        // with equal health.
        assertEquals(health - 7.184f, bystander.m_21223_(), 0.01f);
    }

    /** A target standing on the floor whose nearest side is dx, dz from the centre (one of them 0). */
    private Target target(double dx, double dz) {
        Target target = TARGET.m_20615_(host.serverLevel);
        // Math.signum is 0 on the zero axis, so the mob moves only along the axis it was placed
        // on.
        target.m_6034_(CENTRE.f_82479_ + dx + Math.signum(dx) * 0.3, ForgeHost.FLOOR_Y + 1, CENTRE.f_82481_ + dz + Math.signum(dz) * 0.3);
        host.serverLevel.m_7967_(target);
        return target;
    }

    /** Two blocks high across the line from the centre, at block x, z. */
    private void wall(int x, int z, net.minecraft.world.level.block.Block block) {
        // Rows run from FLOOR_Y + 1 to FLOOR_Y + 3, so the wall covers the mobs' height and the
        // centre's height.
        for (int y = ForgeHost.FLOOR_Y + 1; y <= ForgeHost.FLOOR_Y + 3; y++)
            host.serverLevel.m_46597_(new BlockPos(x, y, z), block.m_49966_());
    }

    private static void assertHit(float expected, Target target, String why) {
        // Requiring exactly one hit fails the test if blast and shrapnel were both applied instead
        // of only the larger.
        assertEquals(1, target.hits.size(), why);
        assertEquals(expected, target.hits.get(0), 0.01f, why);
    }
}

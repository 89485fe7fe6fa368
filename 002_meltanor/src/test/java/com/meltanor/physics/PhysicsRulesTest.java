/*
 * Checks the drone physics against numbers worked out by hand. DefaultPhysicsCore is stepped alone
 * for free fall, where the result must not depend on how a time span is split and must approach
 * terminal speed. PhysicsState is built on the host player, whose position the tests set and read,
 * and moved against the floor, a wall of blocks and a mob. Those tests check bounce damping,
 * friction, the push off a wall, throttle cuts after hard armed wall hits, and the speed and
 * cooldown rules for reporting entity hits.
 */
package com.meltanor.physics;

import static org.junit.jupiter.api.Assertions.*;

import com.meltanor.OnForgeHost;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubhost.ForgeHost;

/** The rules of the physics step: gravity and drag over substeps, block impacts, entity contact. */
class PhysicsRulesTest extends OnForgeHost {
    /**
     * Blocks at FLOOR_Y fill y from FLOOR_Y to FLOOR_Y + 1, so a body resting on them sits at
     * FLOOR_TOP.
     */
    private static final double FLOOR_TOP = ForgeHost.FLOOR_Y + 1;
    private PhysicsState physics;

    @BeforeEach
    void start() {
        physics = new PhysicsState(host.player);
    }

    @Test
    void anUnpoweredDroneFallsUnderGravityAndQuadraticDragHoweverTheStepIsSplit() {
        // The 1.05 is the mass m used in the terminal-speed comment below.
        DefaultPhysicsCore whole = new DefaultPhysicsCore(1.05f, 1300f, 0.2286f, 1.1f, 6);
        DefaultPhysicsCore split = new DefaultPhysicsCore(1.05f, 1300f, 0.2286f, 1.1f, 6);
        // One 0.05 s step must give the same velocity as five 0.01 s steps, within 1e-4. At 0.49
        // m/s the drag is too small to leave the 0.005 tolerance.
        whole.step(0.05f);
        for (int i = 0; i < 5; i++) split.step(0.01f);
        assertEquals(-0.49f, whole.getVelocity().y, 0.005f, "g x 0.05 s");
        assertEquals(whole.getVelocity().y, split.getVelocity().y, 1e-4f);

        // Starting at 1 adds 19 steps to the one above: 20 steps of 0.05 s, the 1 s of the comment
        // below.
        for (int i = 1; i < 20; i++) whole.step(0.05f);
        // Terminal speed sqrt(m g / k) = sqrt(1.05 x 9.80665 / 0.132055) = 8.83; after 1 s, 8.83 tanh(g / 8.83) = 7.10
        assertEquals(-7.10f, whole.getVelocity().y, 0.05f);
        // After 10 s more, tanh is near 1, so the speed sits at the terminal 8.83.
        for (int i = 0; i < 200; i++) whole.step(0.05f);
        assertEquals(-8.83f, whole.getVelocity().y, 0.02f);
    }

    @Test
    void aDisarmedDroneIn3dModeGetsNoThrust() {
        DefaultPhysicsCore core = new DefaultPhysicsCore(1.05f, 1300f, 0.2286f, 1.1f, 6);
        // Unarmed, 3d mode adds nothing, so one step gives the same 0.49 m/s as free fall.
        core.setFlightMode3d(true);
        core.step(0.05f);
        assertEquals(-0.49f, core.getVelocity().y, 0.005f, "g x 0.05 s, no reverse thrust");
    }

    @Test
    void blockImpactsBounceDampedAndAHardArmedWallHitCutsTheThrottle() {
        // Falling 10 m/s for 0.05 s covers 0.5 m, more than the 0.2 gap, so the step hits the
        // floor.
        host.player.m_6034_(0.5, FLOOR_TOP + 0.2, 0.5);
        Vector3f landed = physics.collideAndMove(new Vector3f(2f, -10f, 0f), 0.05f);
        assertEquals(FLOOR_TOP, host.player.m_20186_(), 1e-6, "stopped on the floor");
        assertEquals(1.0f, landed.y, 1e-4f, "a 0.2 bounce, half of it damped: 10 -> 2 -> 1");
        assertEquals(2f * 0.85f * 0.87f, landed.x, 1e-4f, "tangential and ground friction");

        // A column three blocks high at x = 3, whose face at x = 3 stops the body.
        for (int y = ForgeHost.FLOOR_Y + 1; y < ForgeHost.FLOOR_Y + 4; y++)
            host.clientLevel.m_46597_(new BlockPos(3, y, 0), Blocks.f_50069_.m_49966_());
        host.player.m_6034_(2.5, FLOOR_TOP + 0.5, 0.5);
        // Moving 0.5 m from x = 2.5 would pass the face; the body stops with its 0.275 half-width
        // against it, then 0.03 back. Its velocity becomes 10 x 0.3 x 0.5 = 1.5 m/s, reversed.
        Vector3f slow = physics.collideAndMove(new Vector3f(10f, 0f, 0f), 0.05f);
        assertEquals(-1.5f, slow.x, 1e-4f, "a 0.3 bounce, half of it damped");
        assertEquals(3 - 0.275 - 0.03, host.player.m_20185_(), 1e-4, "pushed 0.03 off the wall");
        assertFalse(physics.isThrottleCut(), "no cut within the grace after start");

        physics.setMotorsArmed(true);
        // Eleven ticks get past the grace; the entity test does the same with ticks of only 0.0001
        // s.
        for (int i = 0; i < 11; i++) physics.tick(0.001f);
        host.player.m_6034_(2.5, FLOOR_TOP + 0.5, 0.5);
        // The cut threshold lies between these two speeds: 7.9 m/s leaves the throttle on, 10 m/s
        // cuts it.
        physics.collideAndMove(new Vector3f(7.9f, 0f, 0f), 0.05f);
        assertFalse(physics.isThrottleCut(), "8 m/s or less is a bump");
        host.player.m_6034_(2.5, FLOOR_TOP + 0.5, 0.5);
        physics.collideAndMove(new Vector3f(10f, 0f, 0f), 0.05f);
        assertTrue(physics.isThrottleCut());
        // One 0.81 s tick outlasts the 0.8 s cut.
        physics.tick(0.81f);
        assertFalse(physics.isThrottleCut(), "the cut lasts 0.8 s");
    }

    @Test
    void entityContactBouncesAboveThreeAndReportsFromFiveOncePerTenTicks() {
        Mob mob = new Mob(new EntityType<>(null, EntityDimensions.m_20395_(0.6f, 1.9f), 8, "zombie"), host.clientLevel) {};
        mob.m_6034_(1.5, FLOOR_TOP, 0.5);
        host.clientLevel.m_7967_(mob);
        List<Float> reported = new ArrayList<>();
        physics.setOnCollision(speed -> {});
        physics.setOnEntityHit((id, speed, vx, vy, vz, x, y, z) -> {
            assertEquals(mob.m_20148_(), id);
            reported.add(speed);
        });
        for (int i = 0; i < 11; i++) physics.tick(0.0001f); // past the grace after start

        assertEquals(3f, ram(3f), 1e-4f, "3 m/s or less: no contact");
        float back = ram(4f);
        // Above 3 m/s the x velocity reverses and loses more than 40%: from 4 it ends between -2.4
        // and 0.
        assertTrue(back < 0 && back > -4f * 0.6f, "above 3: bounced back and slowed to " + back);
        assertEquals(List.of(), reported, "under 5 m/s is not reported");
        ram(6f);
        // The second hit at 6 m/s falls inside the cooldown, so only one report is recorded.
        ram(6f);
        assertEquals(List.of(6f), reported, "once until the cooldown ends");
        // Ten more ticks end the cooldown, so it is counted in ticks; these last only 0.0001 s
        // each.
        for (int i = 0; i < 10; i++) physics.tick(0.0001f);
        ram(6f);
        assertEquals(List.of(6f, 6f), reported);
    }

    /** The drone at the mob's side moving into it at the speed; returns its x velocity after the step. */
    private float ram(float speed) {
        // Each call resets position and velocity, so one ram does not carry over into the next.
        host.player.m_6034_(0.8, FLOOR_TOP + 1, 0.5);
        physics.setVelocity(new Vec3(speed, 0, 0));
        physics.collideAndMove(new Vector3f(speed, 0, 0), 0.0001f);
        return physics.getVelocity().x;
    }
}

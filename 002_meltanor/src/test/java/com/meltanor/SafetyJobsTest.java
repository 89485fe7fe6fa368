/*
 * Checks the drone's safety rules by driving client key events and server ticks, then reading the
 * results on both sides. Before each test a battery drone is spawned 3 blocks out and ticked once.
 * Each test then wears its goggles or arms it through the private helpers, which wrap
 * OnForgeHost's shared steps. The helpers assert that flight or arming took hold, so a later
 * failure points at the rule under test and not at the setup. Video checks read the renderer's
 * private frame counter by reflection, and the angle test reads the saved config file back.
 */
package com.meltanor;

import static org.junit.jupiter.api.Assertions.*;

import com.meltanor.client.FpvStatusChecker;
import com.meltanor.client.SignalManager;
import com.meltanor.entity.DroneEntity;
import com.meltanor.entity.PilotBodyEntity;
import com.meltanor.entity.PilotBodyManager;
import com.meltanor.item.FpvGogglesItem;
import com.meltanor.network.ModNetwork;
import com.meltanor.network.ShrapnelDebugPacket;
import com.meltanor.registry.ModItems;
import com.meltanor.render.LowResRenderer;
import java.lang.reflect.Field;
import java.nio.file.Files;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import stubhost.ForgeHost;

/** Issue 8's jobs 7 to 12 on the stand-in host: ramming, signal loss, the pilot body, tossing, video and the camera angle. */
class SafetyJobsTest extends OnForgeHost {
    /** A mob the client sees too (its type makes the client's copy). */
    private static final EntityType<Mob> ZOMBIE = new EntityType<>((type, level) -> new Mob(type, level) {},
            EntityDimensions.m_20395_(0.6f, 1.9f), 8, "zombie");
    /**
     * Replaced before every test, so no drone state carries from one test to the next.
     */
    private DroneEntity drone;

    @BeforeEach
    void start() {
        drone = spawnDrone(host, 3.5, 0.5, true);
    }

    @AfterEach
    void releaseThrottle() {
        // The ramming test presses W and never releases it, so the key is cleared here to keep a
        // held throttle out of later tests.
        GLFW.setKey(GLFW.GLFW_KEY_W, false);
    }

    @Test
    void rammingAMobWithoutAnRpgHurtsAndKnocksItBack() throws Exception {
        // Made with the custom type so the client gets a copy of the mob as well as the server.
        Mob mob = ZOMBIE.m_20615_(host.serverLevel);
        // Placed 0.7 blocks past the drone on x and raised above the floor, so it is in the way of
        // the throttled drone.
        mob.m_6034_(4.2, ForgeHost.FLOOR_Y + 2.5, 0.5);
        mob.m_20242_(true);
        host.serverLevel.m_7967_(mob);
        armedFlight();
        host.tick(12); // past the collision grace
        key(GLFW.GLFW_KEY_W, GLFW.GLFW_PRESS);
        // At most 300 ticks, 5 ms apart in real time; the loop stops as soon as the same health
        // comparison that the first assertion uses shows damage.
        for (int i = 0; i < 300 && mob.m_21223_() == mob.m_21233_(); i++) {
            Thread.sleep(5);
            host.tick();
        }
        assertTrue(mob.m_21223_() < mob.m_21233_(), "the mob is hurt");
        // Only the size of the push along x is checked, not its direction.
        assertTrue(Math.abs(mob.m_20184_().f_82479_) > 0.1, "and knocked back: " + mob.m_20184_());
        assertTrue(drone.m_6084_(), "no RPG, no explosion");
    }

    @Test
    void outOfRangeTheFailsafeReachesTheServerWhichDetonatesTheRpg() {
        drone.setHasRpg(true);
        armedFlight();
        // Flying before this grace period has passed would not test the failsafe.
        host.tick(61); // past the signal's grace period
        flyTo(host, 50.5, ForgeHost.FLOOR_Y + 2);
        host.tick(4);
        // Allows one block of slack, since the server's copy trails the client's by a few ticks.
        assertEquals(50.5, drone.m_20185_(), 1.0, "the server's drone follows, far from the pilot's body");
        // The number of packets delivered so far, so the RPG check below looks only at packets
        // sent after the drone leaves range.
        int sent = ModNetwork.CHANNEL.deliveries().size();
        // Ten blocks past the configured maximum range, which is beyond any distance where the
        // signal can hold.
        flyTo(host, FpvConfig.getMaxRange() + 10.5, ForgeHost.FLOOR_Y + 2);
        host.tick(4);
        assertTrue(drone.m_213877_(), "the server's drone is gone");
        assertTrue(ModNetwork.CHANNEL.deliveries().stream().skip(sent).anyMatch(d -> d.message() instanceof ShrapnelDebugPacket),
                "its RPG went off");
        // Every entity on the server is checked, so a drone dropped as loot would be caught
        // wherever it landed.
        for (Entity e : host.serverLevel.m_8583_()) assertFalse(e instanceof ItemEntity, "not dropped as an item");
        assertTrue(FpvStatusChecker.hasNoSignalState(drone.m_20148_()), "the pilot has no signal");
    }

    @Test
    void killingThePilotBodyKillsThePlayer() {
        wear();
        PilotBodyEntity body = PilotBodyManager.getPilotBody(host.player.m_20148_());
        // 100 damage is enough to kill the body, as the next assertion confirms.
        body.m_6469_(host.serverLevel.m_269111_().m_269264_(), 100f);
        assertTrue(body.m_21224_());
        assertTrue(host.serverPlayer.m_21224_(), "the player dies with the body");
        assertFalse(FPVMod.hasActiveDrone(host.player.m_20148_()));
    }

    @Test
    void loggingOutWhileFlyingReturnsThePlayerAndGogglesAndLoggingInToAGoneDroneIsRefused() {
        // Taken before the goggles go on, so the later check proves the player is put back where
        // the body stood.
        Vec3 stood = host.serverPlayer.m_20182_();
        ItemStack goggles = wear();
        // The client drops first and then the server removes the player, which is the order a real
        // logout follows.
        host.minecraft.m_91399_();
        host.server.m_6846_().remove(host.serverPlayer);
        assertTrue(host.serverPlayer.m_6844_(EquipmentSlot.HEAD).m_41619_());
        assertTrue(host.serverPlayer.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() instanceof FpvGogglesItem));
        assertEquals(stood, host.serverPlayer.m_20182_(), "back at the body");

        // The drone is gone while the player is away; he comes back wearing its goggles (as after a crash).
        drone.m_146870_();
        // The inventory is emptied so that the only goggles left are the copy on the head.
        host.serverPlayer.m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        host.serverPlayer.m_8061_(EquipmentSlot.HEAD, goggles.m_41777_());
        // The client rejoins before the server places the player; the tick that follows lets the
        // login check find that the drone is gone.
        host.minecraft.m_91156_(host.clientLevel, host.player);
        host.server.m_6846_().placeNewPlayer(host.serverPlayer);
        host.tick();
        assertEquals(Component.m_237115_("meltanor.status.drone_not_found").getString(), overlay(host));
        assertTrue(host.player.m_6844_(EquipmentSlot.HEAD).m_41619_(), "the goggles come off");
    }

    @Test
    void aFlyingPlayerCannotTossItemsAndKeepsThem() {
        wear();
        host.serverPlayer.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.BATTERY.get(), 2));
        // While the player is flying the call is expected to return false, and the next two checks
        // show that nothing dropped and both batteries stayed.
        assertFalse(host.serverPlayer.m_182294_(true));
        for (Entity e : host.serverLevel.m_8583_()) assertFalse(e instanceof ItemEntity);
        assertTrue(host.serverPlayer.m_150109_().f_35974_.stream().anyMatch(s -> s.m_41720_() == ModItems.BATTERY.get() && s.m_41613_() == 2),
                "the stack is kept");
        // The head slot is cleared on both sides, and the tick lets flight end before tossing is
        // tried again.
        host.serverPlayer.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        host.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        host.tick();
        assertTrue(host.serverPlayer.m_182294_(false), "on foot again, tossing works");
    }

    @Test
    void framesFreezeLongerAsTheSignalWeakensAndNoSignalShowsAtZero() throws Exception {
        armedFlight();
        host.tick(61);
        // At full signal, 40 ticks give exactly 40 new frames.
        assertEquals(40, newFrames(40), "full signal: every frame is new");
        // Midway between the freeze start and the maximum range; the freeze signal falls linearly
        // between them, so it reads 0.5 here.
        double halfway = (FpvConfig.getFreezeStartDistance() + FpvConfig.getMaxRange()) / 2.0;
        flyTo(host, 0.5 + halfway, ForgeHost.FLOOR_Y + 30);
        host.tick(2);
        assertEquals(0.5f, SignalManager.getInstance().getFreezeSignal(), 0.02f);
        // Each frame is held 16 ms, stretched by the intensity at half signal; for example an
        // intensity of 1 gives 16 × 1.5 = 24 ms.
        double holdMs = 16 * (1 + 0.5 * FpvConfig.getFreezeIntensity());
        long start = System.currentTimeMillis();
        int weak = newFrames(40);
        // The most frames that could be new in the time taken; for example 400 ms at 24 ms per
        // hold gives 400 / 24 + 1 ≈ 17.7.
        double most = (System.currentTimeMillis() - start) / holdMs + 1;
        assertTrue(weak >= 2 && weak <= most, weak + " new frames, at most " + most + " with each held " + holdMs + " ms");

        flyTo(host, FpvConfig.getMaxRange() + 10.5, ForgeHost.FLOOR_Y + 30);
        host.tick(2);
        // Out of range, no new frame is produced in 20 ticks, because the renderer stays on the
        // frozen frame checked below.
        assertEquals(0, newFrames(20));
        assertTrue(FpvStatusChecker.hasNoSignalState(drone.m_20148_()), "no signal");
        assertTrue(LowResRenderer.getInstance().isFrozenFrameMode(), "over the drone's last frame");
        assertEquals(drone.m_20148_(), LowResRenderer.getInstance().getFrozenFrameDroneId());
    }

    @Test
    void pageUpAndPageDownTiltTheCameraByOneDegreeWithinSixtyAndSaveIt() throws Exception {
        wear();
        float angle = FpvConfig.getDefaultAngle();
        tap(GLFW.GLFW_KEY_PAGE_UP);
        assertEquals(angle + 1, FpvConfig.getDefaultAngle());
        assertEquals("Camera Angle: " + (int) (angle + 1) + "°", overlay(host));
        tap(GLFW.GLFW_KEY_PAGE_DOWN);
        tap(GLFW.GLFW_KEY_PAGE_DOWN);
        assertEquals(angle - 1, FpvConfig.getDefaultAngle());
        // The value is persisted straight away; for example an angle of 15.0 must appear on disk
        // as "defaultAngle": 14.0.
        assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("meltanor/meltanor.json"))
                .contains("\"defaultAngle\": " + (angle - 1)));

        // At 60 and at -60 a further press leaves the angle unchanged, so the tilt is clamped to
        // that range.
        FpvConfig.setDefaultAngle(60f);
        tap(GLFW.GLFW_KEY_PAGE_UP);
        assertEquals(60f, FpvConfig.getDefaultAngle());
        FpvConfig.setDefaultAngle(-60f);
        tap(GLFW.GLFW_KEY_PAGE_DOWN);
        assertEquals(-60f, FpvConfig.getDefaultAngle());
        // Restores the starting angle, because the config is shared and saved to disk.
        FpvConfig.setDefaultAngle(angle);
    }

    /** New video frames (not frozen ones) over this many frames 5 ms apart. */
    private int newFrames(int frames) throws Exception {
        // The renderer's processed-frame count is private, so it is read by reflection and
        // compared before and after the ticks.
        Field processed = LowResRenderer.class.getDeclaredField("processedFrames");
        processed.setAccessible(true);
        int before = processed.getInt(LowResRenderer.getInstance());
        for (int i = 0; i < frames; i++) {
            Thread.sleep(5);
            host.tick();
        }
        return processed.getInt(LowResRenderer.getInstance()) - before;
    }

    /** Its goggles on, as wear does, and the pilot flying it. */
    private ItemStack wear() {
        ItemStack goggles = wear(host, drone);
        assertTrue(FPVMod.hasActiveDrone(host.player.m_20148_()));
        return goggles;
    }

    /** Its remote given, its goggles on, armed with N held over a tick. */
    private void armedFlight() {
        giveRemote(host, drone);
        wear();
        tap(GLFW.GLFW_KEY_N);
        assertTrue(FPVMod.isArmed(host.player.m_20148_()));
    }

    private void tap(int key) {
        key(key, GLFW.GLFW_PRESS);
        key(key, GLFW.GLFW_RELEASE);
    }

    /**
     * Only the one event is sent before the tick, so a press with no matching release leaves the
     * key held.
     */
    private void key(int key, int action) {
        host.minecraft.f_91068_.m_90893_(0, key, 0, action, 0);
        host.tick();
    }
}

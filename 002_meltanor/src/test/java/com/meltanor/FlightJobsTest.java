/*
 * Runs the mod on a ForgeHost inside JUnit and checks FPV flight end to end: config, goggles,
 * arming, flying, chunk tickets, damage and the RPG. Each test drives the client through GLFW key
 * and mouse calls, advances both sides with host.tick, then reads state from FPVMod, the entities
 * and the deliveries recorded on ModNetwork.CHANNEL. host.player and host.serverPlayer are the
 * client and server sides of one pilot.
 */
package com.meltanor;

import static org.junit.jupiter.api.Assertions.*;

import com.meltanor.client.ControllerReader;
import com.meltanor.client.DroneSoundInstance;
import com.meltanor.client.FpvStatusChecker;
import com.meltanor.entity.DroneEntity;
import com.meltanor.entity.PilotBodyEntity;
import com.meltanor.entity.PilotBodyManager;
import com.meltanor.network.ConfigSyncPacket;
import com.meltanor.network.DroneStateBroadcastPacket;
import com.meltanor.network.DroneSyncPacket;
import com.meltanor.network.ExitFpvPacket;
import com.meltanor.network.FpvStatePacket;
import com.meltanor.network.ModNetwork;
import com.meltanor.network.RequestDronePositionPacket;
import com.meltanor.physics.PhysicsState;
import com.meltanor.registry.ModItems;
import com.mojang.authlib.GameProfile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;
import stubhost.ForgeHost;

/** Issue 8's flight jobs 1 to 6 on the stand-in host, from the mod's start through its own code. */
class FlightJobsTest extends OnForgeHost {
    /**
     * Ticks run until ControllerReader reports the throttle at -1 or 2000 rounds pass, about ten
     * seconds of sleep, so a throttle that never gets there cannot hang the run.
     */
    @AfterEach
    void throttleDown() throws Exception {
        // The keyboard throttle holds where the keys left it: S brings it back down for the next flight
        GLFW.setKey(GLFW.GLFW_KEY_W, false);
        GLFW.setKey(GLFW.GLFW_KEY_S, true);
        for (int i = 0; i < 2000 && ControllerReader.getThrottle() > -1f; i++) {
            Thread.sleep(5);
            host.tick();
        }
        GLFW.setKey(GLFW.GLFW_KEY_S, false);
    }

    /**
     * Walks the config through four states: absent, where load writes defaults with each key's
     * translated text as an indented // line above it; truncated JSON, which keeps maxRange at
     * 350; a valid edit to 500; and a restart, after which login sends ConfigSyncPacket and 500
     * still holds.
     */
    @Test
    void configIsWrittenWithCommentsReadBackKeptOnABrokenFileAndSentToTheClientOnLogin() throws Exception {
        Path file = FMLPaths.CONFIGDIR.get().resolve("meltanor/meltanor.json");
        try {
            Files.delete(file);
            FpvConfig.load();
            String written = Files.readString(file);
            assertTrue(written.contains("  // " + text("meltanor.config.maxRange") + "\n") && written.contains("\"maxRange\": 350,"));

            Files.writeString(file, "{ \"maxRange\": 500, ");
            FpvConfig.load();
            assertEquals(350, FpvConfig.getMaxRange(), "a broken file leaves the defaults");

            Files.writeString(file, written.replace("\"maxRange\": 350", "\"maxRange\": 500"));
            FpvConfig.load();
            assertEquals(500, FpvConfig.getMaxRange());
            // The host field now points at the new host for the rest of this test and for
            // throttleDown.
            host.stop();
            host = ForgeHost.start();
            assertTrue(delivered(host.serverPlayer, ConfigSyncPacket.class), "sent to the client on login");
            assertEquals(500, FpvConfig.getMaxRange());
        } finally {
            Files.writeString(file, "{ \"maxRange\": 350 }");
            FpvConfig.load();
        }
    }

    /**
     * applyServerConfig takes 21 values, the first being maxRange 1000; setFov with the current
     * value stands for a client setting change. The file must still read 350, so saving writes the
     * client's own values, not the server's.
     */
    @Test
    void serverValuesAreUsedButAClientSettingChangeSavesTheOwnOnes() throws Exception {
        try {
            FpvConfig.applyServerConfig(1000, 100, 1f, 35f, 30, 15, 0.1f, 64, 0.15f, 30, 5f, 0.5f, 0.95f,
                    0f, 10f, 40f, 2f, true, 4f, 128, true);
            FpvConfig.setFov(FpvConfig.getFov());
            assertEquals(1000, FpvConfig.getMaxRange());
            assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("meltanor/meltanor.json")).contains("\"maxRange\": 350,"));
        } finally {
            FpvConfig.load();
        }
    }

    /**
     * Unlinked goggles are stripped on the next tick with a no_link overlay. Worn linked, the
     * pilot body stands where the player stood, both player sides sit on the drone within 1e-3,
     * and the earlier watcher has an FpvStatePacket.
     */
    @Test
    void linkedGogglesPutThePlayerAtTheDroneAndTheBodyWhereHeStoodUntilTheyComeOff() {
        ServerPlayer watcher = join("Watcher", 2.5, -3.5);
        DroneEntity drone = spawnDrone(host, 8.5, 0.5, true);
        host.player.m_8061_(EquipmentSlot.HEAD, new ItemStack(ModItems.FPV_GOGGLES.get()));
        host.tick();
        assertTrue(host.player.m_6844_(EquipmentSlot.HEAD).m_41619_(), "unlinked goggles are taken off");
        assertEquals(text("meltanor.goggles.equip_blocked.no_link"), overlay(host));

        Vec3 stood = host.serverPlayer.m_20182_();
        wear(host, drone);
        PilotBodyEntity body = PilotBodyManager.getPilotBody(host.player.m_20148_());
        assertEquals(stood, body.m_20182_());
        assertEquals(0, drone.m_20182_().m_82554_(host.serverPlayer.m_20182_()), 1e-3);
        assertEquals(0, drone.m_20182_().m_82554_(host.player.m_20182_()), 1e-3);
        assertTrue(delivered(watcher, FpvStatePacket.class), "the watcher is told");

        // Both the client and the server player are cleared, as they are separate entities.
        host.player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        host.serverPlayer.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        host.tick();
        assertEquals(stood, host.player.m_20182_());
        assertEquals(stood, host.serverPlayer.m_20182_());
        assertTrue(body.m_213877_() && !FPVMod.hasActiveDrone(host.player.m_20148_()));
    }

    @Test
    void theArmKeyNeedsALinkedRemoteAndABatteryAndArmedTheMotorsRun() {
        DroneEntity drone = spawnDrone(host, 3.5, 0.5, true);
        wear(host, drone);
        press(host, GLFW.GLFW_KEY_N);
        assertEquals(text("meltanor.status.connect_remote"), overlay(host));
        assertFalse(FPVMod.isArmed(host.player.m_20148_()));

        giveRemote(host, drone);
        host.tick(20); // the remote check is cached for a second
        press(host, GLFW.GLFW_KEY_N);
        assertTrue(FPVMod.isArmed(host.player.m_20148_()));
        assertTrue(FPVMod.getPhysicsState(host.player.m_20148_()).isMotorsArmed());
        assertTrue(host.minecraft.m_91106_().playing().stream().anyMatch(s -> s instanceof DroneSoundInstance));
        host.tick(3);
        assertTrue(drone.areMotorsArmed(), "the server's drone runs its motors");

        // Disarms, then takes the battery off the server drone and ticks before the next press,
        // which must fail with no_battery.
        press(host, GLFW.GLFW_KEY_N);
        assertFalse(FPVMod.isArmed(host.player.m_20148_()));
        drone.setHasBattery(false);
        host.tick();
        press(host, GLFW.GLFW_KEY_N);
        assertEquals(text("meltanor.status.no_battery"), overlay(host));
        assertFalse(FPVMod.isArmed(host.player.m_20148_()));
    }

    /**
     * The server drone is watched until it is 3 blocks above its start; the client player must
     * rise with it and stay within a block of it.
     */
    @Test
    void throttleKeysFlyTheDroneTheServerFollowsAndRelaysItAndTheTicketFollowsItsChunk() throws Exception {
        ServerPlayer observer = join("Observer", -4.5, -4.5);
        DroneEntity drone = armedFlight(host, 3.5);
        double ground = drone.m_20186_();
        host.minecraft.f_91068_.m_90893_(0, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 2000 && drone.m_20186_() < ground + 3; i++) {
            Thread.sleep(5);
            host.tick();
        }
        assertTrue(host.player.m_20186_() > ground + 3, "the physics lifted the drone");
        assertEquals(host.player.m_20186_(), drone.m_20186_(), 1.0, "the server moved its drone");
        assertTrue(delivered(observer, DroneStateBroadcastPacket.class), "relayed to the observer");
        assertEquals(List.of(new ChunkPos(0, 0)), tickets(drone.m_20148_()));

        DroneEntity flown = FPVMod.getActiveDrone(host.player.m_20148_()).orElseThrow(); // the client's drone, which the pilot rides
        // The client drone moves to x 20.5, in chunk x 1 since 20.5 / 16 rounds down to 1; after
        // four ticks the server drone and its ticket follow.
        flown.m_6034_(20.5, flown.m_20186_(), 0.5);
        host.tick(4);
        assertEquals(20.5, drone.m_20185_(), 1.0);
        assertEquals(List.of(new ChunkPos(1, 0)), tickets(drone.m_20148_()));
    }

    @Test
    void aPlayerWhoFliesNoDroneIsNotCarriedByOneNorEndsAnotherPilotsFlightNorLearnsWhereAnEntityIs() {
        DroneEntity flown = armedFlight(host, 3.5);
        DroneEntity idle = spawnDrone(host, 6.5, -3.5, true);
        ServerPlayer other = join("Other", -2.5, 2.5);
        Vec3 stood = other.m_20182_();
        // A player flying nothing sends a sync for an idle drone with far coordinates; he must
        // stay where he stood and get no noclip.
        DroneSyncPacket.handle(new DroneSyncPacket(idle.m_20148_(), 100.5, 70, 100.5, 0, 0, 0, 0, 0, 0, true, false),
                () -> new NetworkEvent.Context(other));
        assertEquals(stood, other.m_20182_());
        assertFalse(other.f_19794_, "no noclip");

        // An exit request from that same player for another pilot's drone leaves the flight and
        // its ticket in place.
        ExitFpvPacket.handle(new ExitFpvPacket(flown.m_20148_()), () -> new NetworkEvent.Context(other));
        assertTrue(flown.isInFpv() && flown.isBeingControlled(), "the pilot still flies");
        assertEquals(List.of(new ChunkPos(0, 0)), tickets(flown.m_20148_()));

        Mob mob = mob(-5.5, -5.5);
        // A mob's UUID names no drone, so the request is answered as not found.
        ModNetwork.CHANNEL.sendToServer(new RequestDronePositionPacket(mob.m_20148_()));
        assertTrue(FpvStatusChecker.isDroneDestroyed(mob.m_20148_()), "answered as not found");
    }

    @Test
    void theFirstMouseMoveInFlightTurnsByItsOwnDistanceNotByTheMovesBefore() {
        // The cursor moves before the flight; the next one-pixel move must yield one pixel of yaw,
        // so the flight measures from the latest position.
        host.minecraft.f_91067_.m_91561_(0, 800, 600); // moved while walking, before the flight
        armedFlight(host, 3.5);
        host.minecraft.f_91067_.m_91561_(0, 801, 600);
        // One pixel at the default sensitivity 0.5: 1 x 1.0 x 1.5
        assertEquals(1.5f, FPVMod.getPhysicsState(host.player.m_20148_()).getMouseDeltaYaw(), 1e-4f);
    }

    @Test
    void attacksOnTheFlyingPilotHitTheDroneKickTheViewAndALethalOneDropsItUntilItLands() throws Exception {
        DroneEntity drone = armedFlight(host, 3.5);
        ServerPlayer pilot = host.serverPlayer;
        float health = pilot.m_21223_();
        // Two non-mob sources at 1 each still lower the flying pilot's health by 2.
        pilot.m_6469_(new DamageSource(DamageTypes.f_268441_), 1f);
        pilot.f_19802_ = 0; // past the hurt cooldown
        pilot.m_6469_(new DamageSource(DamageTypes.f_268724_), 1f);
        assertEquals(health - 2f, pilot.m_21223_(), 0.01f, "starving and the void still reach the player");

        Mob zombie = mob(drone.m_20185_() + 2, drone.m_20189_());
        PhysicsState physics = FPVMod.getPhysicsState(host.player.m_20148_());
        float droneHealth = drone.m_21223_();
        Vector3f look = new Vector3f(physics.getDroneLook());
        // A mob's hit for 3 spares the pilot and lowers the drone's health; the look copied before
        // must differ by over 0.01 radians after a 30 ms pause and a tick.
        pilot.m_6469_(pilot.m_269291_().m_269036_(zombie, zombie), 3f);
        assertEquals(health - 2f, pilot.m_21223_(), 0.01f);
        assertTrue(drone.m_21223_() < droneHealth, "the drone took the hit");
        Thread.sleep(30);
        host.tick();
        assertTrue(look.angle(physics.getDroneLook()) > 0.01f, "the pilot's view is kicked");

        // A hit for 100 makes the drone and the client physics fall; zero health and a death call
        // still leave it alive until it lands within 100 ticks, when it is reported destroyed.
        pilot.m_6469_(pilot.m_269291_().m_269036_(zombie, zombie), 100f);
        assertTrue(drone.isFalling() && physics.isFalling());
        drone.m_21153_(0f);
        drone.m_6667_(pilot.m_269291_().m_269036_(zombie, zombie));
        assertTrue(drone.m_6084_() && !drone.f_20890_, "a falling drone is not killed");
        for (int i = 0; i < 100 && !drone.m_213877_(); i++) host.tick();
        assertTrue(drone.m_213877_(), "removed when it lands");
        assertTrue(FpvStatusChecker.isDroneDestroyed(drone.m_20148_()));
    }

    @Test
    void aHitAboveTheDronesMaximumHealthDropsItWithoutTellingThePilotItIsDestroyed() {
        DroneEntity drone = armedFlight(host, 3.5);
        // A 30-point hit makes the drone fall while alive, and it must not be reported destroyed
        // before landing.
        drone.m_6469_(host.serverLevel.m_269111_().m_269264_(), 30f);
        assertTrue(drone.isFalling() && drone.m_6084_());
        assertFalse(FpvStatusChecker.isDroneDestroyed(drone.m_20148_()), "not destroyed before it lands");
    }

    @Test
    void aDroneWithAnRpgExplodesOnABlockHurtingAMobNearbyAndThePilotIsTold() throws Exception {
        // A block layer four above the floor, x 0 to 7 and z -3 to 3, is set in both the server
        // and client levels so both sides' drones meet it when flown up.
        for (Level level : List.of(host.serverLevel, host.clientLevel))
            for (int x = 0; x < 8; x++)
                for (int z = -3; z <= 3; z++) level.m_46597_(new BlockPos(x, ForgeHost.FLOOR_Y + 4, z), Blocks.f_50069_.m_49966_());
        DroneEntity drone = spawnDrone(host, 3.5, 0.5, true);
        drone.setHasRpg(true);
        Mob mob = mob(5.5, 0.5);
        float mobHealth = mob.m_21223_();
        armedFlight(host, drone);
        host.minecraft.f_91068_.m_90893_(0, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 2000 && !drone.m_213877_(); i++) {
            Thread.sleep(5);
            host.tick();
        }
        assertTrue(drone.m_213877_(), "the drone is gone");
        assertTrue(mob.m_21223_() < mobHealth, "shrapnel hit the mob");
        assertTrue(FpvStatusChecker.isDroneDestroyed(drone.m_20148_()), "the pilot is told");
    }

    /**
     * Filters tickets by owner UUID and reduces them to distinct chunk positions, so a chunk held
     * by several tickets appears once and the list compares exactly.
     */
    private List<ChunkPos> tickets(UUID owner) {
        return ForgeChunkManager.getTickets(host.serverLevel).stream().filter(t -> t.owner().equals(owner))
                .map(t -> new ChunkPos(t.chunkX(), t.chunkZ())).distinct().toList();
    }

    /**
     * Builds a player one block above the floor, adds it to the server and ticks once so it is in
     * place.
     */
    private ServerPlayer join(String name, double x, double z) {
        ServerPlayer other = new ServerPlayer(host.server, host.serverLevel, new GameProfile(UUID.randomUUID(), name));
        other.m_6034_(x, ForgeHost.FLOOR_Y + 1, z);
        host.server.m_6846_().placeNewPlayer(other);
        host.tick();
        return other;
    }

    /**
     * An anonymous Mob on an entity type 0.6 wide and 1.9 tall, spawned in the server level one
     * block above the floor.
     */
    private Mob mob(double x, double z) {
        Mob mob = new Mob(new EntityType<>(null, EntityDimensions.m_20395_(0.6f, 1.9f), 8, "zombie"), host.serverLevel) {};
        mob.m_6034_(x, ForgeHost.FLOOR_Y + 1, z);
        host.serverLevel.m_7967_(mob);
        return mob;
    }

    /**
     * Matches any recorded delivery on both the receiving player's UUID and the message class.
     */
    private boolean delivered(ServerPlayer player, Class<?> type) {
        return ModNetwork.CHANNEL.deliveries().stream().anyMatch(d -> d.playerId().equals(player.m_20148_()) && type.isInstance(d.message()));
    }

    /**
     * Resolves a key to the text the client shows, so overlays and the config file are compared
     * with translated strings.
     */
    private static String text(String key) {
        return Component.m_237115_(key).getString();
    }
}

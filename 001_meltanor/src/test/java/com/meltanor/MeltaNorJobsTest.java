/*
 * Runs the mod's features end to end, one test per behaviour. Before each test a host with a
 * world, a server player and a client starts, and the config file is reset to an empty object and
 * reloaded. Each test then drives the game by using items, pressing keys, moving the mouse and
 * ticking, and checks entities, sounds, HUD output and FPV client state. The helpers spawn
 * entities, use items on blocks and enter FPV through the remote terminal. The after-each hook
 * leaves FPV, so no test inherits FPV client state from the one before it.
 */
package com.meltanor;

import static org.junit.jupiter.api.Assertions.*;

import com.meltanor.client.fpv.FPVClientState;
import com.meltanor.entity.AbstractDroneEntity.ControlMode;
import com.meltanor.entity.KamikazeDroneEntity;
import com.meltanor.entity.PlayerDroneEntity;
import com.meltanor.fpv.FPVManager;
import com.meltanor.item.JammerItem;
import com.meltanor.registry.ModBlocks;
import com.meltanor.registry.ModEntities;
import com.meltanor.registry.ModItems;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubhost.FabricHost;

/** One test per job, through the mod as the example host starts it: a fresh server and client each time. */
class MeltaNorJobsTest {
    /**
     * Config file that MeltaNorConfig.load reads and, as the first test checks, writes back with
     * the missing sections filled in.
     */
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("meltanor.json");
    /**
     * Search box for entity queries: 400 blocks wide around the origin and covering heights -64 to
     * 320. It holds every spawn point used here, including the wave heights above the player.
     */
    private static final AABB AROUND = new AABB(-200, -64, -200, 200, 320, 200);
    /**
     * Damage source with no entity behind it, used to kill drones and to probe whether the player
     * can be hurt while in FPV.
     */
    private static final DamageSource GENERIC = new DamageSource("generic", null);
    private FabricHost host;

    @BeforeEach
    void start() throws Exception {
        host = FabricHost.start();
        // Writing an empty object and reloading means the file overrides nothing, which clears any
        // config field an earlier test set directly on INSTANCE.
        Files.writeString(CONFIG, "{}");
        MeltaNorConfig.load();
    }

    @AfterEach
    void leaveFpv() {
        // FPVClientState is read through static fields, so a test that ends in FPV would otherwise
        // start the next test with active still set.
        FPVClientState.exit(0);
    }

    private <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        // The entity is created as a summoned mob and placed with snapTo before it is added, so it
        // enters the world at the given spot.
        T entity = type.create(host.overworld, EntitySpawnReason.MOB_SUMMONED);
        entity.snapTo(x, y, z);
        host.overworld.addFreshEntity(entity);
        return entity;
    }

    private InteractionResult useOn(ItemStack stack, BlockPos pos) {
        // The stack goes into the main hand first, then the click hits the centre of the top face
        // of pos, with the hit point not inside the block.
        host.player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return host.player.gameMode.useItemOn(host.player, host.overworld, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private PlayerDroneEntity enterFpv() {
        // The terminal is used on the block at (3, 64, 3), and one tick lets the camera switch
        // reach the client. The drone is then found on the server by the client camera entity's
        // id, so the cast fails unless the camera really sits on a player drone.
        assertEquals(InteractionResult.SUCCESS, useOn(new ItemStack(ModItems.REMOTE_TERMINAL), new BlockPos(3, 64, 3)));
        host.tick(1);
        return (PlayerDroneEntity) host.overworld.getEntity(host.client.getCameraEntity().getId());
    }

    /** Holds a key, by GLFW key code, on the keyboard for some ticks. */
    private void press(int key, int ticks) {
        // Action 1 presses the key and action 0 releases it. For example, 87 (GLFW W) held for 10
        // ticks gives ten ticks of forward input.
        host.client.keyboardHandler.keyPress(0, key, 0, 1, 0);
        host.tick(ticks);
        host.client.keyboardHandler.keyPress(0, key, 0, 0, 0);
    }

    private SoundInstance playing(SoundEvent sound) {
        // Returns the first client sound whose identifier matches the event's location, or null
        // when none is playing.
        return host.client.getSoundManager().playing.stream()
                .filter(s -> s.getIdentifier().equals(sound.location())).findFirst().orElse(null);
    }

    @Test
    void configIsCompletedAndWrittenBackAndABrokenFileKeepsTheValues() throws Exception {
        // The power override survives, the null spawn section gets its 1200-tick default, and the
        // completed config, including the wreckage section, is written back. A file that fails to
        // parse keeps the previously loaded values and is left unchanged on disk.
        Files.writeString(CONFIG, "{\"combat\": {\"explosion_power\": 5.5}, \"spawn\": null}");
        MeltaNorConfig.load();
        assertEquals(5.5f, MeltaNorConfig.INSTANCE.combat.explosion_power);
        assertEquals(1200, MeltaNorConfig.INSTANCE.spawn.spawn_interval_ticks);
        assertTrue(Files.readString(CONFIG).contains("\"wreckage\": {"));
        Files.writeString(CONFIG, "{ broken");
        MeltaNorConfig.load();
        assertEquals(5.5f, MeltaNorConfig.INSTANCE.combat.explosion_power);
        assertEquals("{ broken", Files.readString(CONFIG));
    }

    @Test
    void registersBlocksItemsEntitiesAttributesAndTabs() {
        // Checks the jammer's id and stack size of 16, the wreckage block and its block item, the
        // kamikaze's monster category and a fresh player drone's 6 health.
        assertInstanceOf(JammerItem.class, BuiltInRegistries.ITEM.getValue(Identifier.parse("meltanor:jammer")));
        assertEquals(16, ModItems.JAMMER.getDefaultMaxStackSize());
        assertSame(ModBlocks.DRONE_WRECKAGE, BuiltInRegistries.BLOCK.getValue(Identifier.parse("meltanor:drone_wreckage")));
        assertSame(ModBlocks.DRONE_WRECKAGE.asItem(), BuiltInRegistries.ITEM.getValue(Identifier.parse("meltanor:drone_wreckage")));
        assertEquals(MobCategory.MONSTER, BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse("meltanor:kamikaze_drone")).getCategory());
        assertEquals(6.0f, spawn(ModEntities.PLAYER_DRONE, 0.5, 70, 0.5).getHealth());
        // Running the combat tab's modify event into an empty output isolates the mod's additions,
        // which must be exactly the jammer.
        CreativeModeTabEvents.Output combat = new CreativeModeTabEvents.Output();
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.COMBAT).invoker().modifyOutput(combat);
        assertEquals(List.of(ModItems.JAMMER), combat.items);
    }

    @Test
    void kamikazeWavesComeAtNightAboveSleeplessPlayers() {
        // Three days without rest (3 × 24000 ticks) makes the player eligible for waves, and an
        // interval of 1 lets a wave be tried every tick.
        host.player.getStats().setValue(host.player, Stats.CUSTOM.get(Stats.TIME_SINCE_REST), 3 * 24000);
        MeltaNorConfig.INSTANCE.spawn.spawn_interval_ticks = 1;
        // At day time 6000 nothing may spawn for 20 ticks. At 18000 the loop waits up to 20 ticks
        // for the first wave.
        host.overworld.setDayTime(6000);
        host.tick(20);
        assertTrue(host.overworld.getEntitiesOfClass(KamikazeDroneEntity.class, AROUND).isEmpty());
        host.overworld.setDayTime(18000);
        List<KamikazeDroneEntity> drones = List.of();
        for (int i = 0; i < 20 && drones.isEmpty(); i++) {
            host.tick(1);
            drones = host.overworld.getEntitiesOfClass(KamikazeDroneEntity.class, AROUND);
        }
        // A wave holds one to three drones, each more than 20 blocks above y 65 and within 22
        // blocks of x 0.
        assertTrue(drones.size() >= 1 && drones.size() <= 3, drones.toString());
        drones.forEach(d -> assertTrue(d.getY() > 65 + 20 && Math.abs(d.getX()) < 22, d.position().toString()));
    }

    @Test
    void kamikazeFindsThePlayerDivesAndExplodesWithoutBreakingBlocks() {
        // The drone spawns at height 90, 20 blocks out along x. Every state it passes through is
        // recorded until it is removed, for at most 1200 ticks.
        KamikazeDroneEntity drone = spawn(ModEntities.KAMIKAZE_DRONE, 20.5, 90, 0.5);
        Set<KamikazeDroneEntity.State> seen = EnumSet.noneOf(KamikazeDroneEntity.State.class);
        for (int i = 0; i < 1200 && !drone.isRemoved(); i++) {
            host.tick(1);
            if (drone.getDroneState() != null) {
                seen.add(drone.getDroneState());
            }
        }
        // It must search, stalk and dive, explode and hurt the player, and play the explosion
        // sound, while the block under the player stays solid.
        assertTrue(seen.containsAll(EnumSet.of(KamikazeDroneEntity.State.SEARCH, KamikazeDroneEntity.State.STALK,
                KamikazeDroneEntity.State.DIVE)), seen.toString());
        assertTrue(drone.isRemoved());
        assertTrue(host.player.getHealth() < 20);
        assertTrue(host.overworld.sounds.contains(SoundEvents.GENERIC_EXPLODE.value()));
        assertFalse(host.overworld.getBlockState(host.player.blockPosition().below()).isAir());
    }

    @Test
    void jammerJamsDronesInItsRangeAndIsUsedUp() {
        // Only the kamikaze at 10 blocks may be jammed; the player drones at 3 and 30 blocks must
        // stay unjammed.
        KamikazeDroneEntity inRange = spawn(ModEntities.KAMIKAZE_DRONE, 10.5, 70, 0.5);
        PlayerDroneEntity tooClose = spawn(ModEntities.PLAYER_DRONE, 3.5, 70, 0.5);
        PlayerDroneEntity tooFar = spawn(ModEntities.PLAYER_DRONE, 30.5, 70, 0.5);
        ItemStack jammers = new ItemStack(ModItems.JAMMER, 2);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, jammers);
        host.player.gameMode.useItem(host.player, host.overworld, jammers, InteractionHand.MAIN_HAND);
        assertTrue(inRange.isJammed());
        assertFalse(tooClose.isJammed() || tooFar.isJammed());
        // One of the two jammers is used up and both sounds play. After 100 ticks the jam on the
        // kamikaze has worn off.
        assertEquals(1, jammers.getCount());
        assertTrue(host.overworld.sounds.containsAll(List.of(SoundEvents.PORTAL_AMBIENT, SoundEvents.BEACON_DEACTIVATE)));
        host.tick(100);
        assertFalse(inRange.isJammed());
    }

    @Test
    void jammerSparesDronesOutOfSightWhenLineOfSightIsRequired() {
        // With line of sight required, a three-block stone column at x 5 (y 65 to 67) hides the
        // drone at x 10.5, while the drone at x -10.5 has a clear view.
        MeltaNorConfig.INSTANCE.jammer.require_line_of_sight = true;
        for (int y = 65; y < 68; y++) {
            host.overworld.setBlock(new BlockPos(5, y, 0), Blocks.STONE.defaultBlockState(), 3);
        }
        KamikazeDroneEntity behindWall = spawn(ModEntities.KAMIKAZE_DRONE, 10.5, 66, 0.5);
        KamikazeDroneEntity inSight = spawn(ModEntities.KAMIKAZE_DRONE, -10.5, 66, 0.5);
        ItemStack jammer = new ItemStack(ModItems.JAMMER);
        host.player.setItemInHand(InteractionHand.MAIN_HAND, jammer);
        host.player.gameMode.useItem(host.player, host.overworld, jammer, InteractionHand.MAIN_HAND);
        assertTrue(inSight.isJammed());
        assertFalse(behindWall.isJammed());
    }

    @Test
    void downedDroneLeavesWreckageThatGivesParts() {
        // A kamikaze killed at y 72 leaves wreckage at y 65. Using it with an empty hand removes
        // the block and drops one to three drone parts with an anvil-break sound.
        spawn(ModEntities.KAMIKAZE_DRONE, 5.5, 72, 5.5).hurt(GENERIC, 100);
        BlockPos wreck = new BlockPos(5, 65, 5);
        assertSame(ModBlocks.DRONE_WRECKAGE, host.overworld.getBlockState(wreck).getBlock());
        assertEquals(InteractionResult.SUCCESS, useOn(ItemStack.EMPTY, wreck));
        assertTrue(host.overworld.getBlockState(wreck).isAir());
        ItemStack parts = host.overworld.getEntitiesOfClass(ItemEntity.class, AROUND).get(0).getItem();
        assertTrue(parts.is(ModItems.DRONE_PART) && parts.getCount() >= 1 && parts.getCount() <= 3);
        assertTrue(host.overworld.sounds.contains(SoundEvents.ANVIL_DESTROY));
    }

    @Test
    void remoteTerminalSummonsADroneAndPutsTheCameraOnIt() {
        PlayerDroneEntity drone = enterFpv();
        // The drone appears at the centre of the clicked block's x and z, at y 66. It is in manual
        // mode and owned by the player, and the player cannot be hurt meanwhile. A second use
        // elsewhere still leaves a single drone.
        assertEquals(new Vec3(3.5, 66.0, 3.5).toString(), drone.position().toString());
        assertEquals(ControlMode.MANUAL, drone.getControlMode());
        assertEquals(host.player.getUUID(), drone.getOwnerUUID());
        assertTrue(FPVClientState.active);
        assertFalse(host.player.hurt(GENERIC, 5));
        useOn(new ItemStack(ModItems.REMOTE_TERMINAL), new BlockPos(-3, 64, -3));
        assertEquals(1, host.overworld.getEntitiesOfClass(PlayerDroneEntity.class, AROUND).size());
    }

    @Test
    void pilotInputFliesTheDrone() {
        PlayerDroneEntity drone = enterFpv();
        Vec3 start = drone.position();
        // Holding W for 10 ticks must carry the drone more than a block along +z with no change in
        // x.
        press(87, 10);
        assertTrue(drone.getZ() - start.z > 1.0, drone.position().toString());
        assertEquals(start.x, drone.getX(), 1.0e-6);
    }

    @Test
    void fpvEndsOnAScreenAndOnDisconnectAndTheDroneCanBeTakenBack() {
        PlayerDroneEntity drone = enterFpv();
        // Any screen ends FPV and hands the drone to the AI. After the screen closes, interacting
        // with the drone re-enters FPV, and a disconnect then sets AI mode with the signal lost.
        host.client.setScreen(new Screen());
        assertFalse(FPVClientState.active);
        assertEquals(ControlMode.AI, drone.getControlMode());
        host.client.setScreen(null);
        assertEquals(InteractionResult.SUCCESS, host.player.interactOn(drone, InteractionHand.MAIN_HAND));
        host.tick(1);
        assertTrue(FPVClientState.active);
        host.player.connection.disconnect();
        assertEquals(ControlMode.AI, drone.getControlMode());
        assertTrue(drone.isSignalLost());
    }

    @Test
    void signalFadesWithDistanceUntilLostThenTheDroneCrashes() {
        PlayerDroneEntity drone = enterFpv();
        // The drone is moved 57 and then 137 blocks along z from its entry point. At the first
        // distance the status reads 1; at the second the link is lost, FPV ends, and within 100
        // ticks the drone crashes with an anvil-break sound.
        drone.snapTo(3.5, 65.5, 60.5);
        host.tick(5);
        assertEquals(1, FPVClientState.status);
        drone.snapTo(3.5, 65.5, 140.5);
        host.tick(5);
        assertFalse(FPVClientState.active);
        assertTrue(drone.isSignalLost());
        host.tick(100);
        assertTrue(drone.isRemoved());
        assertTrue(host.overworld.sounds.contains(SoundEvents.ANVIL_DESTROY));
    }

    @Test
    void hudShowsTheLinkStatusAndFlashesRedWhenItIsLost() {
        // One tick after entry the HUD shows the green link text, the SIGNAL label and a distance
        // in metres with one decimal, with either a point or a comma as separator.
        enterFpv();
        host.tick(1);
        List<String> texts = host.client.gameRenderer.hud.texts;
        assertTrue(texts.containsAll(List.of("§a● LINK OK", "SIGNAL")), texts.toString());
        assertTrue(texts.stream().anyMatch(t -> t.matches("DIST \\d+[.,]\\d m")), texts.toString());
        // After a signal-lost exit no text is drawn, and the first fill covers the 427 by 240
        // screen in red at alpha 200.
        FPVManager.exit(host.player, FPVManager.ExitReason.SIGNAL_LOST);
        host.tick(1);
        assertTrue(host.client.gameRenderer.hud.texts.isEmpty());
        int[] flash = host.client.gameRenderer.hud.fills.get(0);
        assertArrayEquals(new int[] {0, 0, 427, 240, 200 << 24 | 0xAA0000}, flash);
    }

    @Test
    void engineLoopsWhileADroneLivesAndDetonatingSoundsAnExplosion() {
        // A live kamikaze's engine loops at volume 4 and pitch 0.55 and stops one tick after the
        // drone is discarded. Pressing G in FPV removes the flown drone and plays the explosion
        // sound on the client.
        KamikazeDroneEntity kamikaze = spawn(ModEntities.KAMIKAZE_DRONE, 10.5, 80, 0.5);
        SoundInstance engine = playing(SoundEvents.BEE_LOOP);
        assertEquals(4.0f, engine.getVolume());
        assertEquals(0.55f, engine.getPitch());
        kamikaze.discard();
        host.tick(1);
        assertFalse(host.client.getSoundManager().playing.contains(engine));
        PlayerDroneEntity drone = enterFpv();
        press(71, 2); // G
        assertTrue(drone.isRemoved());
        assertNotNull(playing(SoundEvents.GENERIC_EXPLODE.value()));
    }

    @Test
    void engineOnTheClientFollowsTheServersDiveAndJam() {
        KamikazeDroneEntity drone = spawn(ModEntities.KAMIKAZE_DRONE, 10.5, 80, 0.5);
        SoundInstance engine = playing(SoundEvents.BEE_LOOP);
        // Waits up to 200 ticks for the dive, where the engine pitch must be 0.85. A 100-tick jam
        // then raises the pitch to at least 1.4 on the next tick.
        for (int i = 0; i < 200 && drone.getDroneState() != KamikazeDroneEntity.State.DIVE; i++) {
            host.tick(1);
        }
        assertEquals(0.85f, engine.getPitch());
        drone.applyJamming(100);
        host.tick(1);
        assertTrue(engine.getPitch() >= 1.4f, String.valueOf(engine.getPitch()));
    }

    @Test
    void detonationSparesTheDronesOwnerUnlessDamageOwnerIsSet() {
        // By default, detonating next to the owner leaves them at full 20 health. With
        // damage_owner set, a second entry and detonation must hurt them.
        enterFpv();
        press(71, 2); // G
        assertEquals(20f, host.player.getHealth());
        MeltaNorConfig.INSTANCE.combat.damage_owner = true;
        enterFpv();
        press(71, 2);
        assertTrue(host.player.getHealth() < 20);
    }

    @Test
    void aDetonatePressedBeforeEnteringFpvDoesNotFireOnEntry() {
        // A G press made outside FPV must not carry over into FPV: the drone is still there two
        // ticks after entry.
        press(71, 1); // G
        PlayerDroneEntity drone = enterFpv();
        host.tick(2);
        assertFalse(drone.isRemoved());
    }

    @Test
    void keysAndMouseSteerTheDroneAndNotThePlayer() {
        // Both mod key mappings must be registered. In FPV a mouse move to (30, -10) sets FPV yaw
        // 30 and pitch -10 and the camera's previous yaw to 30, while the player's yaw is
        // unchanged.
        assertTrue(KeyMappingHelper.MOD_KEYS.stream().map(KeyMapping::getName).toList()
                .containsAll(List.of("key.meltanor.detonate", "key.meltanor.exit_fpv")));
        enterFpv();
        float playerYaw = host.client.player.getYRot();
        host.client.mouseHandler.onMove(0, 30, -10);
        host.tick(1);
        assertEquals(30f, FPVClientState.yaw, 1.0e-4);
        assertEquals(30f, host.client.getCameraEntity().yRotO, 1.0e-4);
        assertEquals(-10f, FPVClientState.pitch, 1.0e-4);
        assertEquals(playerYaw, host.client.player.getYRot());
        // Enter (GLFW 257) leaves FPV. The next move to x 60 is 30 past the last position, and the
        // player turns by 30 × 0.15 degrees.
        press(257, 1); // Enter
        assertFalse(FPVClientState.active);
        host.client.mouseHandler.onMove(0, 60, -10);
        host.tick(1);
        assertEquals(playerYaw + 30 * 0.15f, host.client.player.getYRot(), 1.0e-4);
    }
}

/*
 * Exercises item and drone interactions through the server player: linking drones to goggles and a
 * remote by channel, placing a drone item and picking it back up with its parts, attaching and
 * removing batteries, adding weights, a lethal hit from above, cycling the video resolution with
 * F7, and what a watcher sees when a pilot leaves FPV. Most tests put an item in the main hand
 * with hold(), interact with a drone, and then check item data through the item classes' static
 * getters, the drone's state, and client state reached by packets. player is taken from the host
 * before each test.
 */
package com.meltanor.item;

import static org.junit.jupiter.api.Assertions.*;

import com.meltanor.FPVMod;
import com.meltanor.FpvConfig;
import com.meltanor.OnForgeHost;
import com.meltanor.client.BatteryData;
import com.meltanor.client.FpvStatusChecker;
import com.meltanor.entity.DroneEntity;
import com.meltanor.entity.FallType;
import com.meltanor.entity.PilotBodyManager;
import com.meltanor.network.ChangeGogglesChannelPacket;
import com.meltanor.network.ModNetwork;
import com.meltanor.registry.ModEntities;
import com.meltanor.registry.ModItems;
import com.meltanor.render.LowResRenderer;
import com.meltanor.render.PilotBodyRenderer;
import com.meltanor.video.VideoResolution;
import com.mojang.authlib.GameProfile;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import stubhost.ForgeHost;

/** Issue 4's jobs on the stand-in host: linking, placing and picking up drones, batteries, falls, video presets, teleport. */
class ItemJobsTest extends OnForgeHost {
    private ServerPlayer player;

    @BeforeEach
    void start() {
        player = host.serverPlayer;
    }

    @Test
    void gogglesAndRemoteLinkDronesOnChannelsAndTheGogglesSwitchChannel() {
        // Two drones 2 blocks apart on the same row.
        DroneEntity first = spawnDrone(host, 2.5, 0.5, true), second = spawnDrone(host, 4.5, 0.5, true);
        ItemStack goggles = hold(new ItemStack(ModItems.FPV_GOGGLES.get()));
        first.m_6096_(player, InteractionHand.MAIN_HAND);
        second.m_6096_(player, InteractionHand.MAIN_HAND);
        // Linking in order assigns channels 1 and 2. The goggles' current link is the drone linked
        // last, and that drone is switched to video channel 2.
        assertEquals(Map.of(1, first.m_20148_(), 2, second.m_20148_()), FpvGogglesItem.getLinkedDrones(goggles));
        assertEquals(Optional.of(second.m_20148_()), FpvGogglesItem.getLinkedDroneId(goggles));
        assertEquals(2, second.getVideoChannel());

        // The goggles go to the head slot so the remote's link can be checked against the channels
        // the goggles already hold.
        player.m_8061_(EquipmentSlot.HEAD, goggles);
        ItemStack remote = hold(new ItemStack(ModItems.REMOTE_CONTROL.get()));
        first.m_6096_(player, InteractionHand.MAIN_HAND);
        assertEquals(Optional.of(first.m_20148_()), RemoteControlItem.getLinkedDroneId(remote));
        // The remote linked first, yet it gets channel 1 because channel 2 already belongs to the
        // goggles' other drone.
        assertEquals(1, first.getVideoChannel(), "R2 is taken by the goggles' other drone");

        // Switching to channel 1 must move the goggles' current link to the drone on that channel
        // and show the channel on the overlay.
        ModNetwork.CHANNEL.sendToServer(new ChangeGogglesChannelPacket(1));
        assertEquals(1, FpvGogglesItem.getChannel(goggles));
        assertEquals(Optional.of(first.m_20148_()), FpvGogglesItem.getLinkedDroneId(goggles));
        assertEquals("Channel R1", host.minecraft.f_91065_.overlayMessage().getString());
    }

    @Test
    void aPlacedDroneIsPickedUpWithItsBatteryChargeAndRpgAndPlacedAgain() {
        ItemStack droneItem = hold(new ItemStack(ModItems.DRONE.get()));
        DroneEntity placed = place(droneItem);
        // The single drone item is used up by placing it.
        assertTrue(droneItem.m_41619_());
        assertFalse(placed.hasBattery() || placed.hasRpg());
        assertInstanceOf(GeoEntityRenderer.class, host.minecraft.m_91290_().m_114382_(placed));

        hold(new ItemStack(ModItems.RPG7.get()));
        // Right-clicking while holding the RPG7 fits it to the drone.
        placed.m_6096_(player, InteractionHand.MAIN_HAND);
        placed.setBattery(BatteryData.defaults());
        placed.setHasBattery(true);
        // The battery is set directly, with 500 mAh already used, so the pickup must carry that
        // number.
        placed.setServerUsedMah(500f);
        hold(ItemStack.f_41583_);
        // An empty hand is what turns the interaction into a pickup.
        placed.m_6096_(player, InteractionHand.MAIN_HAND);
        assertTrue(placed.m_213877_(), "picked up");

        ItemStack picked = player.m_150109_().f_35974_.stream()
                .filter(s -> s.m_41720_() == ModItems.DRONE.get()).findFirst().orElseThrow();
        DroneEntity again = place(hold(picked));
        assertTrue(again.hasRpg() && again.hasBattery());
        // Placing the picked-up item again must restore the RPG, the battery and the 500 mAh used.
        assertEquals(500f, again.getSyncedUsedMah());
    }

    @Test
    void aBatteryAttachesWithItsChargeOnceAndComesOffWithWhatIsLeft() {
        DroneEntity drone = spawnDrone(host, 2.5, 0.5, false);
        ItemStack battery = hold(new ItemStack(ModItems.BATTERY.get()));
        BatteryData half = BatteryData.defaults();
        half.setRemainingMah(1650);
        BatteryItem.setBatteryData(battery, half);
        drone.m_6096_(player, InteractionHand.MAIN_HAND);
        assertTrue(drone.hasBattery() && battery.m_41619_());
        // With 1650 mAh remaining on the battery item, the drone is expected to report 1650 as
        // used.
        assertEquals(1650f, drone.getSyncedUsedMah());

        ItemStack spare = hold(new ItemStack(ModItems.BATTERY.get()));
        drone.m_6096_(player, InteractionHand.MAIN_HAND);
        assertEquals(1, spare.m_41613_(), "a second battery is not taken");

        // The flag set by m_20260_(true) together with an empty hand makes the next interaction
        // remove the battery instead of picking the drone up.
        player.m_20260_(true);
        hold(ItemStack.f_41583_);
        drone.m_6096_(player, InteractionHand.MAIN_HAND);
        assertFalse(drone.hasBattery());
        ItemStack back = player.m_150109_().f_35974_.stream()
                .filter(s -> s.m_41720_() == ModItems.BATTERY.get()).findFirst().orElseThrow();
        // No flight happened in between, so the battery comes back with the same 1650 mAh it went
        // on with.
        assertEquals(1650, BatteryItem.getBatteryData(back).getRemainingMah());
    }

    @Test
    void weightsRightClickedOntoADroneAreUsedUpAndAdd250GramsEachToItsTotalWeight() {
        DroneEntity drone = spawnDrone(host, 2.5, 0.5, true);
        float weight = drone.getTotalWeight();
        ItemStack weights = hold(new ItemStack(ModItems.WEIGHT.get(), 2));
        // Two interactions use up the two weights one at a time, 2 x 250 = 500 grams added.
        player.m_36157_(drone, InteractionHand.MAIN_HAND);
        player.m_36157_(drone, InteractionHand.MAIN_HAND);
        assertFalse(drone.m_213877_(), "not picked up");
        assertTrue(weights.m_41619_());
        assertEquals(weight + 500f, drone.getTotalWeight());
        // The last chat message shown to the player must be the weight-applied text.
        assertEquals(Component.m_237115_("item.meltanor.weight.applied").getString(),
                player.shownMessages.get(player.shownMessages.size() - 1).getString());
    }

    @Test
    void aLethalHitFromAboveFlipsTheDroneAndThePilotsViewFallsWithIt() {
        DroneEntity drone = armedFlight(host, 3.5);
        DroneEntity above = new DroneEntity(ModEntities.DRONE.get(), host.serverLevel);
        // The attacking drone sits 3 blocks straight above the target, which the test name calls a
        // hit from above.
        above.m_6034_(drone.m_20185_(), drone.m_20186_() + 3, drone.m_20189_());
        // 50 damage is dealt through a source whose entity is the drone above.
        drone.m_6469_(host.serverLevel.m_269111_().m_269036_(above, null), 50f);

        // The drone is expected to stay alive while falling, with the flip-and-drop fall type.
        assertTrue(drone.isFalling() && drone.m_6084_());
        assertEquals(FallType.FLIP_AND_DROP, drone.getFallType());
        assertTrue(FPVMod.getPhysicsState(host.player.m_20148_()).isFalling(), "the damage packet reached the pilot");
        assertTrue(FpvStatusChecker.isDroneFalling(drone.m_20148_()));
    }

    @Test
    void f7CyclesTheVideoResolutionInCreativeFpvAndSavesIt() throws Exception {
        armedFlight(host, 3.5);
        // Sets the abilities flag f_35937_, the mode the test name calls creative, before pressing
        // F7.
        host.player.m_150110_().f_35937_ = true;
        VideoResolution start = LowResRenderer.getInstance().getResolution();
        // Pressing once per preset brings the resolution back to its start, and each press must
        // give the next() preset, save it and show its name.
        for (int i = 0; i < VideoResolution.values().length; i++) {
            VideoResolution expected = LowResRenderer.getInstance().getResolution().next();
            press(host, GLFW.GLFW_KEY_F7);
            assertEquals(expected, FpvConfig.getVideoResolution());
            assertEquals("Resolution: " + expected.getDisplayName(), host.minecraft.f_91065_.overlayMessage().getString());
        }
        assertEquals(start, LowResRenderer.getInstance().getResolution(), "the presets wrap around");
        // The saved config file must hold the final preset, which is the starting one again.
        assertTrue(Files.readString(FMLPaths.CONFIGDIR.get().resolve("meltanor/meltanor.json"))
                .contains("\"videoResolution\": \"" + start.name() + "\""));
    }

    @Test
    void aWatcherSeesAPilotSnapBackToTheBodyOnExit() {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Pilot");
        ServerPlayer pilot = new ServerPlayer(host.server, host.serverLevel, profile);
        pilot.m_6034_(4.5, ForgeHost.FLOOR_Y + 1, 0.5);
        host.server.m_6846_().placeNewPlayer(pilot);
        RemotePlayer seen = new RemotePlayer(host.clientLevel, profile);
        // The watcher's client copy shares the pilot's profile and is added to the client level
        // under entity id 1000.
        host.clientLevel.m_104627_(1000, seen);
        PilotBodyManager.onEnterFPV(pilot);
        assertInstanceOf(PilotBodyRenderer.class, host.minecraft.m_91290_().m_114382_(PilotBodyManager.getPilotBody(pilot.m_20148_())));

        // The pilot and its client copy are moved 16 blocks away and 5 up before exit, so a snap
        // back is visible.
        pilot.m_6034_(20.5, ForgeHost.FLOOR_Y + 6, 0.5);
        seen.m_6034_(20.5, ForgeHost.FLOOR_Y + 6, 0.5);
        PilotBodyManager.onExitFPV(pilot);
        assertEquals(new Vec3(4.5, ForgeHost.FLOOR_Y + 1, 0.5), seen.m_20182_());
        // The previous-tick x must also be 4.5, so the move is not drawn as a slide from the far
        // position.
        assertEquals(4.5, seen.f_19854_, "no glide from the drone");
    }

    /**
     * Returns the same stack so a test can later check whether it was used up.
     */
    private ItemStack hold(ItemStack stack) {
        player.m_8061_(EquipmentSlot.MAINHAND, stack);
        return stack;
    }

    private DroneEntity place(ItemStack stack) {
        BlockPos floor = new BlockPos(2, ForgeHost.FLOOR_Y, 2);
        // The item is used on the top face of the floor block at (2, FLOOR_Y, 2), so the drone
        // should stand on the block above it.
        stack.m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(floor), Direction.UP, floor, false)));
        DroneEntity placed = null;
        for (var entity : host.serverLevel.m_8583_())
            if (entity instanceof DroneEntity drone && !drone.m_213877_()) placed = drone;
        assertNotNull(placed);
        assertEquals(new Vec3(2.5, ForgeHost.FLOOR_Y + 1, 2.5), placed.m_20182_());
        return placed;
    }
}

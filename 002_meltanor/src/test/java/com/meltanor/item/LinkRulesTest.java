/*
 * Checks how the FPV goggles step between video channels and which channel a newly linked drone
 * takes. The first test links four drones and then sends channel-change packets through
 * ModNetwork. It checks that a step skips channels whose drone is gone or has no battery, and that
 * it wraps at both ends. The second test links drones with the goggles and then with a remote,
 * checking that a new link takes the lowest channel that no other live linked drone uses.
 */
package com.meltanor.item;

import static org.junit.jupiter.api.Assertions.*;

import com.meltanor.OnForgeHost;
import com.meltanor.entity.DroneEntity;
import com.meltanor.entity.DroneLinkManager;
import com.meltanor.network.ChangeGogglesChannelPacket;
import com.meltanor.network.ModNetwork;
import com.meltanor.registry.ModItems;
import java.util.Optional;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The channel and link rules: which channels the goggles step through, which channel a newly linked drone takes. */
class LinkRulesTest extends OnForgeHost {
    private ServerPlayer player;

    @BeforeEach
    void start() {
        player = host.serverPlayer;
    }

    @Test
    void theGogglesStepOnlyThroughDronesThatAreThereWithABatteryWrappingBothWays() {
        DroneEntity r1 = drone(host, 2.5, 0.5, true), r2 = drone(host, 4.5, 0.5, false);
        DroneEntity r3 = drone(host, 6.5, 0.5, true), r5 = drone(host, 8.5, 0.5, true);
        ItemStack goggles = new ItemStack(ModItems.FPV_GOGGLES.get());
        // Links are made from channel 5 down to 1, so the steps below test channel order rather
        // than link order; the first message puts the goggles on 1 at the start.
        FpvGogglesItem.linkDroneOnChannel(goggles, 5, r5.m_20148_());
        FpvGogglesItem.linkDroneOnChannel(goggles, 3, r3.m_20148_());
        FpvGogglesItem.linkDroneOnChannel(goggles, 2, r2.m_20148_());
        FpvGogglesItem.linkDroneOnChannel(goggles, 1, r1.m_20148_());
        player.m_8061_(EquipmentSlot.HEAD, goggles);
        r5.m_146870_();

        // After r5 is gone, only channels 1 and 3 are usable, since r2 has no battery. Stepping
        // down from 1 wraps to the top, passes the gone 5 and lands on 3.
        step(-1);
        assertEquals(3, FpvGogglesItem.getChannel(goggles), "down from R1 wraps past the gone R5");
        assertEquals(Optional.of(r3.m_20148_()), FpvGogglesItem.getLinkedDroneId(goggles));
        // Landing on a channel also marks its drone as linked in DroneLinkManager.
        assertTrue(DroneLinkManager.isDroneLinked(r3.m_20148_()));
        // Up from 3 passes 5 and wraps to 1; the next step up skips the battery-less 2 and returns
        // to 3.
        step(1);
        assertEquals(1, FpvGogglesItem.getChannel(goggles), "up from R3 wraps to R1, R5 gone");
        step(1);
        assertEquals(3, FpvGogglesItem.getChannel(goggles), "up from R1 skips R2 without a battery");

        // With r1 also without a battery, 3 is the only usable channel, so both steps down leave
        // the goggles there.
        r1.setHasBattery(false);
        step(-1);
        step(-1);
        assertEquals(3, FpvGogglesItem.getChannel(goggles), "only the current channel is usable: it stays");
    }

    @Test
    void aNewLinkTakesTheLowestChannelThatNoLiveLinkedDroneUses() {
        DroneEntity first = drone(host, 2.5, 0.5, true), second = drone(host, 4.5, 0.5, true), third = drone(host, 6.5, 0.5, true);
        ItemStack goggles = new ItemStack(ModItems.FPV_GOGGLES.get());
        player.m_8061_(EquipmentSlot.MAINHAND, goggles);
        first.m_6096_(player, InteractionHand.MAIN_HAND);
        second.m_6096_(player, InteractionHand.MAIN_HAND);
        third.m_6096_(player, InteractionHand.MAIN_HAND);
        assertEquals(3, third.getVideoChannel());

        // Removing second frees channel 2 although the goggles linked it, so next takes 2, the
        // lowest channel below the still-used 3.
        second.m_146870_();
        DroneEntity next = drone(host, 8.5, 0.5, true);
        next.m_6096_(player, InteractionHand.MAIN_HAND);
        assertEquals(2, next.getVideoChannel(), "the removed drone's R2 is free again");

        // From here the remote links drones, while the goggles go to m_36054_ on m_150109_(); the
        // assertions show the goggles' linked drones still hold their channels.
        ItemStack remote = new ItemStack(ModItems.REMOTE_CONTROL.get());
        player.m_8061_(EquipmentSlot.MAINHAND, remote);
        player.m_150109_().m_36054_(goggles);
        first.m_6096_(player, InteractionHand.MAIN_HAND);
        assertEquals(1, first.getVideoChannel(), "R1 stays: the goggles' other drones use R2 and R3");
        next.m_6096_(player, InteractionHand.MAIN_HAND);
        // A drone's own channel does not count against it: with 1 and 3 held by others, next keeps
        // 2.
        assertEquals(2, next.getVideoChannel(), "R1 and R3 are taken by the other linked drones, its own R2 is not");
        assertFalse(DroneLinkManager.isDroneLinked(first.m_20148_()), "relinking the remote unlinks its old drone");
        assertEquals(Optional.of(next.m_20148_()), RemoteControlItem.getLinkedDroneId(remote));
    }

    /**
     * Each assertion right after a step reads the new channel, so the packet is handled before
     * sendToServer returns.
     */
    private void step(int direction) {
        ModNetwork.CHANNEL.sendToServer(new ChangeGogglesChannelPacket(direction));
    }
}

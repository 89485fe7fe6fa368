package com.meltanor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltanor.entity.DroneEntity;
import com.meltanor.item.FpvGogglesItem;
import com.meltanor.item.RemoteControlItem;
import com.meltanor.registry.ModEntities;
import com.meltanor.registry.ModItems;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.lwjgl.glfw.GLFW;
import stubhost.ForgeHost;

/** The Forge tests' stand-in host, started before and stopped after each test, and the pilot's steps they share. */
public abstract class OnForgeHost {
    protected ForgeHost host;

    @BeforeEach
    protected void startHost() {
        host = ForgeHost.start();
    }

    @AfterEach
    protected void stopHost() {
        host.stop();
    }

    /** A drone on the floor at x, z, added to the server's level and not yet ticked. */
    public static DroneEntity drone(ForgeHost host, double x, double z, boolean battery) {
        DroneEntity drone = new DroneEntity(ModEntities.DRONE.get(), host.serverLevel);
        drone.m_6034_(x, ForgeHost.FLOOR_Y + 1, z);
        drone.setHasBattery(battery);
        host.serverLevel.m_7967_(drone);
        return drone;
    }

    /** A drone on the floor at x, z, after a tick (the client has its copy). */
    public static DroneEntity spawnDrone(ForgeHost host, double x, double z, boolean battery) {
        DroneEntity drone = drone(host, x, z, battery);
        host.tick();
        return drone;
    }

    /** Goggles linked to the drone put on, on the client and on the server as an equip would. */
    public static ItemStack wear(ForgeHost host, DroneEntity drone) {
        ItemStack goggles = new ItemStack(ModItems.FPV_GOGGLES.get());
        FpvGogglesItem.setLinkedDroneId(goggles, drone.m_20148_());
        host.player.m_8061_(EquipmentSlot.HEAD, goggles);
        host.serverPlayer.m_8061_(EquipmentSlot.HEAD, goggles.m_41777_());
        host.tick(2);
        return goggles;
    }

    /** A remote linked to the drone in the player's inventory. */
    public static void giveRemote(ForgeHost host, DroneEntity drone) {
        ItemStack remote = new ItemStack(ModItems.REMOTE_CONTROL.get());
        RemoteControlItem.setLinkedDroneId(remote, drone.m_20148_());
        host.player.m_150109_().m_36054_(remote);
    }

    /** A drone with a battery at x, 0.5, flown: its remote given, its goggles on, armed with N. */
    public static DroneEntity armedFlight(ForgeHost host, double x) {
        DroneEntity drone = spawnDrone(host, x, 0.5, true);
        armedFlight(host, drone);
        return drone;
    }

    public static void armedFlight(ForgeHost host, DroneEntity drone) {
        giveRemote(host, drone);
        wear(host, drone);
        press(host, GLFW.GLFW_KEY_N);
        assertTrue(FPVMod.isArmed(host.player.m_20148_()));
    }

    /** Moves the client's drone, which the pilot rides. */
    public static void flyTo(ForgeHost host, double x, double y) {
        FPVMod.getActiveDrone(host.player.m_20148_()).orElseThrow().m_6034_(x, y, 0.5);
    }

    /** The key pressed and released, then a tick. */
    public static void press(ForgeHost host, int key) {
        host.minecraft.f_91068_.m_90893_(0, key, 0, GLFW.GLFW_PRESS, 0);
        host.minecraft.f_91068_.m_90893_(0, key, 0, GLFW.GLFW_RELEASE, 0);
        host.tick();
    }

    /** The action bar's message, or null. */
    public static String overlay(ForgeHost host) {
        Component message = host.minecraft.f_91065_.overlayMessage();
        return message == null ? null : message.getString();
    }
}

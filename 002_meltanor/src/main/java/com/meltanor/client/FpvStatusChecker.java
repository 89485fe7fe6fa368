/*
 * Keeps per-drone client flags (destroyed, signal lost, falling) in three synchronized UUID sets,
 * and turns the worn goggles plus their linked drone into one readiness state and then a status
 * message. The mark and clear methods fill and empty the sets, and checkReadyState and
 * hasNoSignalState read them. checkReadyState runs a fixed chain of checks and returns the first
 * one that fails. getStatusMessage maps that state to a translatable key, or for READY to a prompt
 * built from the controller's arm binding.
 */
package com.meltanor.client;

import com.meltanor.FPVMod;
import com.meltanor.entity.DroneEntity;
import com.meltanor.item.FpvGogglesItem;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Utility for checking FPV system interaction state
 */
public class FpvStatusChecker {
    /** Maximum distance from player to drone for FPV control */
    private static final double MAX_DRONE_RANGE = 500.0;

    // Track states
    private static final java.util.Set<java.util.UUID> lostSignalDrones = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
    /**
     * Each add, remove or contains on these sets is atomic on its own, but clearAll and
     * clearDroneState update the three sets one after another, not as a single step. Nothing here
     * removes an id from a set except the clear methods.
     */
    private static final java.util.Set<java.util.UUID> destroyedDrones = java.util.Collections.synchronizedSet(new java.util.HashSet<>());
    private static final java.util.Set<java.util.UUID> fallingDrones = java.util.Collections.synchronizedSet(new java.util.HashSet<>());

    public static void markDroneDestroyed(java.util.UUID droneId) {
        destroyedDrones.add(droneId);
        // After this, isDroneFalling reports false for the id. markDroneFalling does not check
        // destroyedDrones, so a later call to it adds the id back.
        fallingDrones.remove(droneId); // Destroyed takes precedence
    }

    public static void markSignalLost(java.util.UUID droneId) {
        lostSignalDrones.add(droneId);
    }

    public static void markDroneFalling(java.util.UUID droneId) {
        fallingDrones.add(droneId);
    }

    public static boolean isDroneFalling(java.util.UUID droneId) {
        return fallingDrones.contains(droneId);
    }

    public static void clearAll() {
        destroyedDrones.clear();
        lostSignalDrones.clear();
        fallingDrones.clear();
    }

    public static void clearDroneState(java.util.UUID droneId) {
        destroyedDrones.remove(droneId);
        lostSignalDrones.remove(droneId);
        fallingDrones.remove(droneId);
    }

    public static boolean isDroneDestroyed(java.util.UUID droneId) {
        return destroyedDrones.contains(droneId);
    }

    /**
     * A drone that is only falling does not count here. HudHider uses this result to stop blocking
     * input once the drone is destroyed or out of contact.
     */
    public static boolean hasNoSignalState(java.util.UUID droneId) {
        return destroyedDrones.contains(droneId) || lostSignalDrones.contains(droneId);
    }

    /**
     * FPV Ready state enum
     */
    public enum FpvReadyState {
        READY,
        NO_GOGGLES,
        GOGGLES_NOT_LINKED,
        DRONE_OUT_OF_RANGE,
        DRONE_NOT_FOUND,
        DRONE_DESTROYED,
        SIGNAL_LOST,
        NO_BATTERY
    }

    /**
     * Check if player can use FPV system
     */
    public static FpvReadyState checkReadyState(Player player) {
        // Check for FPV goggles worn
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        // The checks run in a fixed order and the first failure wins. For example, a player with
        // unlinked goggles gets GOGGLES_NOT_LINKED even if other conditions would also fail.
        if (!(helmet.m_41720_() instanceof FpvGogglesItem)) {
            return FpvReadyState.NO_GOGGLES;
        }

        // Check for linked drone
        Optional<UUID> gogglesLink = FpvGogglesItem.getLinkedDroneId(helmet);
        if (gogglesLink.isEmpty()) {
            return FpvReadyState.GOGGLES_NOT_LINKED;
        }

        UUID droneId = gogglesLink.get();

        // Check if drone is destroyed
        if (destroyedDrones.contains(droneId)) {
            return FpvReadyState.DRONE_DESTROYED;
        }

        // Check if signal is lost but maybe not destroyed
        if (lostSignalDrones.contains(droneId)) {
            return FpvReadyState.SIGNAL_LOST;
        }

        // Find linked drone
        Optional<DroneEntity> drone = FPVMod.findDroneById(player, droneId);
        if (drone.isEmpty()) {
            return FpvReadyState.DRONE_NOT_FOUND;
        }

        // Check distance
        double distance = player.m_20270_(drone.get());
        // The comparison is strict, so a value of exactly 500.0 still passes.
        if (distance > MAX_DRONE_RANGE) {
            return FpvReadyState.DRONE_OUT_OF_RANGE;
        }

        // Check battery
        if (!drone.get().hasBattery()) {
            return FpvReadyState.NO_BATTERY;
        }

        return FpvReadyState.READY;
    }

    /**
     * Get a status message for the given ready state
     */
    public static Component getStatusMessage(FpvReadyState state) {
        // This is a switch expression over the enum with a case for each of its eight constants,
        // so no default is needed. Adding a constant without adding a case here stops the code
        // from compiling.
        return switch (state) {
            case READY -> getArmKeyMessage();
            case NO_GOGGLES -> Component.m_237115_("meltanor.status.wear_goggles");
            case GOGGLES_NOT_LINKED -> Component.m_237115_("meltanor.status.link_goggles");
            case DRONE_OUT_OF_RANGE -> Component.m_237115_("meltanor.status.out_of_range");
            case DRONE_NOT_FOUND -> Component.m_237115_("meltanor.status.drone_not_found");
            // For these two states no wording is shown; the silent component is returned instead.
            case DRONE_DESTROYED -> Component.m_237119_(); // Silent
            case SIGNAL_LOST -> Component.m_237119_(); // Silent
            case NO_BATTERY -> Component.m_237115_("meltanor.status.no_battery");
        };
    }

    /**
     * Get arm key message
     */
    private static Component getArmKeyMessage() {
        ControllerReader reader = ControllerReader.getInstance();
        // The custom prompt is built only when a physical controller is connected and the arm
        // channel is zero or above. Otherwise the generic ready key is used.
        if (reader.isPhysicalControllerConnected()) {
            ControllerConfig config = ControllerReader.getConfig();
            if (config.getArmChannel() >= 0) {
                String armKey;
                if (config.isArmIsButton()) {
                    // Channels are shown 1-based. For example, a non-button channel 2 gives "Press
                    // [Axis 3] or [<toggle key name>] to arm motors". This literal text is not
                    // translated.
                    armKey = "Button " + (config.getArmChannel() + 1);
                } else {
                    armKey = "Axis " + (config.getArmChannel() + 1);
                }
                return Component.m_237113_("Press [" + armKey + "] or [" +
                        KeyManager.FPV_TOGGLE_KEY.m_90863_().getString() + "] to arm motors");
            }
        }
        return Component.m_237115_("meltanor.status.ready");
    }
}

package com.meltanor.client.fpv;

import com.meltanor.MeltaNorMod;
import com.meltanor.network.DroneInputPayload;
import com.meltanor.network.FPVExitPayload;
import com.meltanor.network.FPVSignalPayload;
import com.meltanor.network.FPVStatePayload;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;

/**
 * FPV client wiring: key bindings, packet handling, and event registration.
 */
public final class FPVClient {

    /** Control-mode bindings; movement keys are read live. */
    public static KeyMapping detonateKey;
    public static KeyMapping exitKey;

    private FPVClient() {
    }

    public static void init() {
        // Users can rebind both keys.
        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("meltanor", "fpv"));
        // Default bindings are GLFW key codes: G (71) and Enter (257). A user rebinding overrides them.
        detonateKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.meltanor.detonate", InputConstants.Type.KEYBOARD,
                71, category));
        exitKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.meltanor.exit_fpv", InputConstants.Type.KEYBOARD,
                257, category));

        // Enter/exit signals and signal-bar updates from the server.
        ClientPlayNetworking.registerGlobalReceiver(FPVStatePayload.TYPE, (payload, context) ->
                context.client().execute(() -> handleState(payload)));
        // Both receivers defer to the client thread through execute(), so FPVClientState and the
        // camera are only written there.
        ClientPlayNetworking.registerGlobalReceiver(FPVSignalPayload.TYPE, (payload, context) ->
                context.client().execute(() -> {
                    FPVClientState.signal = payload.signal();
                    FPVClientState.distance = payload.distance();
                    FPVClientState.status = payload.status();
                }));

        ClientTickEvents.END_CLIENT_TICK.register(FPVClient::tick);

        // While FPV is active, opening any screen (inventory, chat, pause)
        // ends control.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // AFTER_INIT also fires on resize, so this can send more than one exit. Control stays
            // active locally until the server's inactive state payload arrives.
            if (FPVClientState.active && screen != null) {
                ClientPlayNetworking.send(new FPVExitPayload());
            }
        });
    }

    private static void handleState(FPVStatePayload payload) {
        // Enter only records the id. The camera switch happens in tick() once the entity resolves.
        if (payload.active()) {
            MeltaNorMod.LOGGER.info("FPV state: enter requested for entity {}", payload.droneEntityId());
            FPVClientState.requestEnter(payload.droneEntityId());
        } else {
            MeltaNorMod.LOGGER.info("FPV state: exit, reason={}", payload.reason());
            // Clearing the pending id first stops a late-resolving enter from activating control
            // after the server has ended it.
            FPVClientState.clearPending();
            Minecraft mc = Minecraft.getInstance();
            // Local exit and sounds apply only if control had started. An exit for a still-pending
            // enter just clears it.
            if (FPVClientState.active) {
                FPVClientState.exit(payload.reason());
                // Reason-coded exit sound.
                if (payload.reason() == 1) {
                    mc.getSoundManager().play(SimpleSoundInstance.forUI(
                            SoundEvents.PORTAL_AMBIENT, 1.8f));
                } else if (payload.reason() == 2) {
                    mc.getSoundManager().play(SimpleSoundInstance.forUI(
                            SoundEvents.GENERIC_EXPLODE.value(), 0.8f));
                }
            }
        }
    }

    /**
     * Counts consecutive ticks only. It is reset whenever the drone resolves.
     */
    private static int droneMissingTicks = 0;

    private static void tick(Minecraft mc) {
        // The disconnect flash fades out whether or not control is still active.
        if (FPVClientState.disconnectFlashTicks > 0) {
            FPVClientState.disconnectFlashTicks--;
        }
        if (!FPVClientState.active) {
            // Presses made outside control are discarded so they cannot fire on entry.
            while (detonateKey.consumeClick()) {
            }
            while (exitKey.consumeClick()) {
            }
            // Enter can arrive before the drone entity reaches the client;
            // retry until it resolves.
            if (FPVClientState.pendingDroneId >= 0) {
                if (mc.level == null) {
                    return;
                }
                Entity pending = mc.level.getEntity(FPVClientState.pendingDroneId);
                if (pending != null) {
                    MeltaNorMod.LOGGER.info("FPV enter retry: entity {} resolved after {} ticks",
                            FPVClientState.pendingDroneId, FPVClientState.pendingTicks);
                    FPVClientState.enter(FPVClientState.pendingDroneId, pending);
                } else if (++FPVClientState.pendingTicks > 100) {
                    MeltaNorMod.LOGGER.warn("FPV enter TIMEOUT: entity {} not visible after 5s, giving up",
                            FPVClientState.pendingDroneId);
                    FPVClientState.clearPending();
                    // Tell the server to end control as well.
                    ClientPlayNetworking.send(new FPVExitPayload());
                }
            }
            return;
        }
        if (mc.player == null || mc.level == null) {
            return;
        }
        // The drone vanished client-side: exit after ~1s of continuous absence.
        Entity drone = FPVClientState.resolveDrone(mc);
        if (drone == null) {
            // Exits on the 21st consecutive missing tick. Reason 1 also starts the disconnect
            // flash.
            if (++droneMissingTicks > 20) {
                droneMissingTicks = 0;
                MeltaNorMod.LOGGER.info("FPV client force-exit: drone entity {} unresolvable",
                        FPVClientState.droneEntityId);
                FPVClientState.exit(1);
                ClientPlayNetworking.send(new FPVExitPayload());
            }
            return;
        }
        droneMissingTicks = 0;

        // Apply the locally tracked look direction to the drone.
        drone.yRotO = drone.getYRot();
        drone.xRotO = drone.getXRot();
        drone.setYRot(FPVClientState.yaw);
        drone.setXRot(FPVClientState.pitch);

        // Movement keys as a bitmask.
        int mask = 0;
        if (mc.options.keyUp.isDown()) {
            mask |= 1;
        }
        if (mc.options.keyDown.isDown()) {
            mask |= 2;
        }
        if (mc.options.keyLeft.isDown()) {
            mask |= 4;
        }
        if (mc.options.keyRight.isDown()) {
            mask |= 8;
        }
        if (mc.options.keyJump.isDown()) {
            mask |= 0x10;
        }
        if (mc.options.keyShift.isDown()) {
            mask |= 0x20;
        }
        // Click-like keys: consumeClick drains every press queued since last
        // tick, so a fast double-tap is never lost to a one-per-tick poll.
        boolean detonate = false;
        while (detonateKey.consumeClick()) {
            detonate = true;
        }
        boolean exit = false;
        while (exitKey.consumeClick()) {
            exit = true;
        }
        // Exit takes precedence. No input payload is sent this tick, so a detonate pressed in the
        // same tick is dropped.
        if (exit) {
            ClientPlayNetworking.send(new FPVExitPayload());
            return;
        }
        // Sent on every active tick, even with an empty mask, so the server always has the current
        // yaw and pitch.
        ClientPlayNetworking.send(new DroneInputPayload(
                FPVClientState.yaw, FPVClientState.pitch, mask, detonate));
    }

    /** Takes mouse movement while FPV is active; returns whether it was consumed. */
    public static boolean consumeMouseDelta(double dx, double dy) {
        if (!FPVClientState.active) {
            return false;
        }
        FPVClientState.addMouseDelta(dx, dy);
        return true;
    }
}

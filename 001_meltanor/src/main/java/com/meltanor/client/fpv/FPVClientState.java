package com.meltanor.client.fpv;

import com.meltanor.MeltaNorMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Client-side FPV control state.
 *
 * All fields are static: one local player, one camera.
 */
public final class FPVClientState {

    // enter() records the drone's entity id; it is resolved to the live entity
    // when needed and cleared on exit.
    public static boolean active = false;

    /**
     * -1 means no drone. resolveDrone treats any negative id as none.
     */
    public static int droneEntityId = -1;

    public static float yaw;
    public static float pitch;

    /** Last signal strength from the server. */
    public static float signal = 1.0f;

    /** Last signal-bar state from the server for the HUD. */
    public static float distance = 0.0f;
    public static int status = 0;

    /** Enter signal can arrive before the drone entity reaches the client;
     *  the pending id is retried every client tick until it resolves. */
    public static int pendingDroneId = -1;
    public static int pendingTicks = 0;

    /** Ticks left of the disconnect flash (set on exit). */
    public static int disconnectFlashTicks = 0;

    /** Multiplier applied to raw mouse deltas. */
    private static final float MOUSE_SENSITIVITY = 1.0f;

    private FPVClientState() {
    }

    /** Live drone entity, or null if not yet resolvable on this client. */
    public static Entity resolveDrone(Minecraft mc) {
        if (mc.level == null || droneEntityId < 0) {
            return null;
        }
        return mc.level.getEntity(droneEntityId);
    }

    public static void requestEnter(int entityId) {
        pendingDroneId = entityId;
        pendingTicks = 0;
    }

    public static void clearPending() {
        pendingDroneId = -1;
        pendingTicks = 0;
    }

    /** Enter requires the entity present client-side; the camera moves onto it. */
    public static void enter(int entityId, Entity entity) {
        // Clearing the pending id first stops the per-tick retry once control starts.
        clearPending();
        active = true;
        droneEntityId = entityId;
        // Starting from the drone's own facing keeps the view from jumping on entry.
        yaw = entity.getYRot();
        pitch = entity.getXRot();
        signal = 1.0f;
        status = 0;
        disconnectFlashTicks = 0;
        Minecraft mc = Minecraft.getInstance();
        mc.setCameraEntity(entity);
        Entity cam = mc.getCameraEntity();
        MeltaNorMod.LOGGER.info("FPV client enter: camera entity = {}",
                cam == null ? "null" : cam.getClass().getSimpleName() + "#" + cam.getId());
    }

    public static void exit(int reason) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // State is cleared even without a local player. The camera is only restored when a player
        // exists.
        active = false;
        droneEntityId = -1;
        clearPending();
        if (player != null) {
            mc.setCameraEntity(player);
            MeltaNorMod.LOGGER.info("FPV client exit: reason={} camera restored to player", reason);
        }
        // Reasons 1 and 2 trigger the disconnect flash.
        if (reason == 1 || reason == 2) {
            // 30 ticks is about 1.5 s at 20 tps, counted down in FPVClient.tick.
            disconnectFlashTicks = 30;
        }
    }

    /** Mouse delta -> local yaw/pitch, with pitch clamped to ±89°. */
    public static void addMouseDelta(double dx, double dy) {
        // Yaw grows without bound. Only pitch is clamped, so pitch 85 plus dy 10 ends at 89.
        yaw += (float) (dx * MOUSE_SENSITIVITY);
        pitch += (float) (dy * MOUSE_SENSITIVITY);
        if (pitch > 89.0f) {
            pitch = 89.0f;
        }
        if (pitch < -89.0f) {
            pitch = -89.0f;
        }
    }
}

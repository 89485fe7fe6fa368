package com.meltanor.client;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.LongSupplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;

/**
 * Tracks frozen and recently-exited players.
 * Supports multiple simultaneous frozen players.
 *
 * Also tracks recently-exited players and their exit rotation.
 */
public final class FpvPlayerTracker {
    private FpvPlayerTracker() {}

    /**
     * Concurrent sets and maps allow reads and updates from different threads without outside
     * locking.
     */
    private static final Set<UUID> frozenPlayers = ConcurrentHashMap.newKeySet();

    // Players that just exited and still need a camera snap.
    private static final Set<UUID> needsSnap = ConcurrentHashMap.newKeySet();

    // Players that recently exited FPV
    // Stores the game time when they exited
    private static final Map<UUID, Long> exitedPlayers = new ConcurrentHashMap<>();

    // Stores the exit direction (yaw, pitch) to prevent rotation reset flicker
    private static final Map<UUID, float[]> exitRotation = new ConcurrentHashMap<>();
    /**
     * Counted in game ticks. A player who exited at tick 100 counts as recently exited through
     * tick 120 and no longer from 121.
     */
    private static final long EXITED_TIMEOUT_TICKS = 20L; // How long a player counts as recently exited (1 second)

    /**
     * Mark a player as frozen.
     */
    public static void freeze(UUID playerUUID) {
        // Clear any "recently exited" state since they're now re-entering FPV
        exitedPlayers.remove(playerUUID);
        // Exit state is cleared before the freeze, so a re-entering player is not left marked as
        // recently exited.
        exitRotation.remove(playerUUID);
        needsSnap.remove(playerUUID);
        frozenPlayers.add(playerUUID);
    }

    /**
     * Unfreeze a player.
     * Also marks them as "recently exited" and as needing a camera snap.
     *
     * @param playerUUID the player who just exited
     * @param yaw the exit yaw
     * @param pitch the exit pitch
     * @return whether the player was frozen
     */
    public static boolean unfreeze(UUID playerUUID, float yaw, float pitch) {
        // Exit time, rotation and snap flag are recorded even if the player was not frozen. The
        // return value tells the two cases apart.
        boolean wasFrozen = frozenPlayers.remove(playerUUID);
        // Mark as recently exited with exit rotation
        exitedPlayers.put(playerUUID, getGameTime());
        exitRotation.put(playerUUID, new float[]{yaw, pitch});
        needsSnap.add(playerUUID);  // Mark as needing camera snap
        return wasFrozen;
    }

    /**
     * Check if a player is currently frozen.
     */
    public static boolean isFrozen(UUID playerUUID) {
        return frozenPlayers.contains(playerUUID);
    }

    /**
     * Consume the snap flag for a player.
     * Returns true if the player just exited and needs to snap their camera.
     * Clears the flag after returning true.
     */
    public static boolean consumeSnap(UUID playerUUID) {
        // True at most once per unfreeze. Expiry of the exit window does not clear this flag.
        return needsSnap.remove(playerUUID);
    }

    /**
     * Check if a player recently exited FPV mode (within the timeout window).
     */
    public static boolean hasRecentlyExited(UUID playerUUID) {
        Long exitTick = exitedPlayers.get(playerUUID);
        if (exitTick == null) {
            return false;
        }
        // Check if within timeout window
        long currentTick = getGameTime();
        // Expiry is lazy: stale entries are removed only when this check runs. A clock reading
        // below the exit tick gives a negative difference and still counts as recent.
        if (currentTick - exitTick > EXITED_TIMEOUT_TICKS) {
            // Timeout expired, clean up
            exitedPlayers.remove(playerUUID);
            exitRotation.remove(playerUUID);
            return false;
        }
        return true;
    }

    /**
     * Get the exit rotation for a player who just exited.
     * @return float[2] of {yaw, pitch} or null if not found
     */
    @Nullable
    public static float[] getExitRotation(UUID playerUUID) {
        // Returns the stored array itself, so writing into it changes the kept rotation.
        return exitRotation.get(playerUUID);
    }

    /**
     * When set, this replaces the level clock for every timing check in this class.
     */
    public static LongSupplier meltanor$clockOverride = null;

    private static long getGameTime() {
        if (meltanor$clockOverride != null) {
            return meltanor$clockOverride.getAsLong();
        }
        Minecraft mc = Minecraft.m_91087_();
        // Without a client or a loaded level, time reads as 0.
        if (mc == null || mc.f_91073_ == null) {
            return 0L;
        }
        return mc.f_91073_.m_46467_();
    }
}

package com.meltanor.client;

import com.meltanor.FpvConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Video link model: signal falls linearly with distance up to max range and by the dB lost on the
 * line of sight (blocks from BlockAttenuationRegistry, flying low far out), less a bonus for
 * height. The result is smoothed per frame, and only reaches 0 after the configured number of
 * frames without signal.
 */
public final class SignalCalculator {

    /** At or below this the link counts as lost (SignalManager blocks control). */
    private static final float LOST_THRESHOLD = 0.01f;
    /** Pilot antenna height above the origin (feet). */
    private static final double ANTENNA_HEIGHT = 1.5;
    /** Line-of-sight sample step in blocks. */
    private static final double STEP = 0.25;

    private static Level level;
    // Cache: obstacle loss and height above ground for the last drone/origin block pair
    private static BlockPos cachedDroneBlock;
    private static BlockPos cachedOriginBlock;
    private static float cachedObstacleDb;
    private static int cachedGroundHeight;
    // Smoothing state
    private static float smoothed = -1f;
    private static int zeroFrames = 0;

    private SignalCalculator() {}

    public static void setLevel(Level newLevel) {
        if (newLevel != level) invalidateCache();
        level = newLevel;
    }

    public static void invalidateCache() {
        cachedDroneBlock = null;
        cachedOriginBlock = null;
        smoothed = -1f;
        zeroFrames = 0;
    }

    public static double calculateDistance(Vec3 drone, Vec3 origin) {
        return drone.m_82554_(origin);
    }

    /** Video freeze signal: full up to freezeStartDistance, then linear down to 0 at max range. */
    public static float calculateFreezeSignal(double distance) {
        double start = FpvConfig.getFreezeStartDistance();
        double range = FpvConfig.getMaxRange() - start;
        if (distance <= start) return 1.0f;
        if (range <= 0) return 0.0f;
        return (float) Math.max(0.0, 1.0 - (distance - start) / range);
    }

    public static float calculateSignalFull(Vec3 drone, Vec3 origin, Level lvl) {
        double distance = calculateDistance(drone, origin);
        double distanceFactor = Math.max(0.0, 1.0 - distance / FpvConfig.getMaxRange());

        BlockPos droneBlock = BlockPos.m_274561_(drone.f_82479_, drone.f_82480_, drone.f_82481_);
        BlockPos originBlock = BlockPos.m_274561_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        if (!droneBlock.equals(cachedDroneBlock) || !originBlock.equals(cachedOriginBlock)) {
            cachedObstacleDb = lineOfSightLoss(lvl, origin.m_82520_(0, ANTENNA_HEIGHT, 0), drone);
            cachedGroundHeight = heightAboveGround(lvl, droneBlock);
            cachedDroneBlock = droneBlock;
            cachedOriginBlock = originBlock;
        }

        double lossDb = cachedObstacleDb * FpvConfig.getObstaclePenaltyMultiplier();
        // Flying low far out: up to groundProximityPenaltyMax dB, full at twice the start distance
        int threshold = FpvConfig.getGroundProximityHeightThreshold();
        double start = FpvConfig.getGroundProximityDistanceStart();
        if (distance > start && cachedGroundHeight < threshold) {
            double far = start > 0 ? Math.min(1.0, (distance - start) / start) : 1.0;
            lossDb += FpvConfig.getGroundProximityPenaltyMax() * (1.0 - (double) cachedGroundHeight / threshold) * far;
        }
        lossDb -= Math.max(0.0, drone.f_82480_ - FpvConfig.getHeightBaseline()) * FpvConfig.getHeightBonusPerBlock();
        float raw = (float) (distanceFactor * Math.pow(10.0, -Math.max(0.0, lossDb) / 20.0));

        smoothed = smoothed < 0 ? raw : smoothed + FpvConfig.getSignalSmoothing() * (raw - smoothed);
        zeroFrames = raw <= LOST_THRESHOLD ? zeroFrames + 1 : 0;
        if (zeroFrames >= FpvConfig.getZeroSignalFramesForDisconnect()) return 0.0f;
        // Until then a dropout keeps the link just above the loss threshold
        return Math.max(smoothed, LOST_THRESHOLD + 0.001f);
    }

    /** Sum of the dB of every block the straight line from origin to drone passes through. */
    private static float lineOfSightLoss(Level lvl, Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        int steps = Math.max(1, (int) Math.ceil(length / STEP));
        float total = 0.0f;
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            BlockPos pos = BlockPos.m_274561_(from.f_82479_ + delta.f_82479_ * t,
                    from.f_82480_ + delta.f_82480_ * t, from.f_82481_ + delta.f_82481_ * t);
            if (pos.equals(last)) continue;
            last = pos;
            total += BlockAttenuationRegistry.getAttenuation(lvl.m_8055_(pos));
        }
        return total;
    }

    /** Air blocks below the drone, counted up to the ground-proximity threshold. */
    private static int heightAboveGround(Level lvl, BlockPos droneBlock) {
        int threshold = FpvConfig.getGroundProximityHeightThreshold();
        for (int h = 0; h < threshold; h++) {
            BlockPos below = BlockPos.m_274561_(droneBlock.m_123341_(), droneBlock.m_123342_() - h - 1, droneBlock.m_123343_());
            if (!lvl.m_8055_(below).m_60795_()) return h;
        }
        return threshold;
    }
}

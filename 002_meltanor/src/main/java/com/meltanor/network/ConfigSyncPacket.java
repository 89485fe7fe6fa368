/*
 * Carries a full set of drone, signal, failsafe and explosion settings from one side to the other
 * so that both use the same values. The public constructor snapshots the current FpvConfig
 * getters, encode writes the 21 fields in a fixed order, and decode reads them back in that same
 * order into the private constructor. handle then queues FpvConfig.applyServerConfig with every
 * field on the receiving side's work queue. Nothing beyond this sequence is shared, but encode,
 * decode, the private constructor's parameter list and the applyServerConfig call must all keep
 * one identical field order.
 */
package com.meltanor.network;

import com.meltanor.FpvConfig;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Immutable value holder: every field is final and set once, either from local config or from the
 * network buffer.
 */
public class ConfigSyncPacket {
    private final int maxRange;
    private final int freezeStartDistance;
    private final float obstaclePenaltyMultiplier;
    private final float groundProximityPenaltyMax;
    private final int groundProximityDistanceStart;
    private final int groundProximityHeightThreshold;
    private final float heightBonusPerBlock;
    private final int heightBaseline;
    private final float signalSmoothing;
    private final int zeroSignalFramesForDisconnect;
    private final float freezeIntensity;
    private final float failsafeDescentRate;
    private final float failsafeHorizontalDamping;
    private final float explosionBlockPower;
    private final float explosionBlastRadius;
    private final float explosionBlastDamage;
    private final float explosionKillZone;
    private final boolean explosionOpensDoors;
    private final float kamikazeExplosionPower;
    private final int shrapnelCount;
    private final boolean droneCollisionDamage;

    /**
     * Captures the config values at the moment the packet is built, so a setting changed after
     * construction is not carried by this instance and needs a new packet.
     */
    public ConfigSyncPacket() {
        this.maxRange = FpvConfig.getMaxRange();
        this.freezeStartDistance = FpvConfig.getFreezeStartDistance();
        this.obstaclePenaltyMultiplier = FpvConfig.getObstaclePenaltyMultiplier();
        this.groundProximityPenaltyMax = FpvConfig.getGroundProximityPenaltyMax();
        this.groundProximityDistanceStart = FpvConfig.getGroundProximityDistanceStart();
        this.groundProximityHeightThreshold = FpvConfig.getGroundProximityHeightThreshold();
        this.heightBonusPerBlock = FpvConfig.getHeightBonusPerBlock();
        this.heightBaseline = FpvConfig.getHeightBaseline();

        this.signalSmoothing = FpvConfig.getSignalSmoothing();
        this.zeroSignalFramesForDisconnect = FpvConfig.getZeroSignalFramesForDisconnect();
        this.freezeIntensity = FpvConfig.getFreezeIntensity();
        this.failsafeDescentRate = FpvConfig.getFailsafeDescentRate();
        this.failsafeHorizontalDamping = FpvConfig.getFailsafeHorizontalDamping();

        this.explosionBlockPower = FpvConfig.getExplosionBlockPower();
        this.explosionBlastRadius = FpvConfig.getExplosionBlastRadius();
        this.explosionBlastDamage = FpvConfig.getExplosionBlastDamage();
        this.explosionKillZone = FpvConfig.getExplosionKillZone();
        this.explosionOpensDoors = FpvConfig.getExplosionOpensDoors();
        this.kamikazeExplosionPower = FpvConfig.getKamikazeExplosionPower();
        this.shrapnelCount = FpvConfig.getShrapnelCount();
        this.droneCollisionDamage = FpvConfig.getDroneCollisionDamage();
    }

    /**
     * Parameter order is the wire order: decode passes its reads as arguments, and Java evaluates
     * arguments left to right, so the first readInt lands in maxRange, the second in
     * freezeStartDistance, and so on.
     */
    private ConfigSyncPacket(int maxRange, int freezeStartDistance,
                            float obstaclePenaltyMultiplier, float groundProximityPenaltyMax, int groundProximityDistanceStart,
                            int groundProximityHeightThreshold, float heightBonusPerBlock, int heightBaseline,
                            float signalSmoothing, int zeroSignalFramesForDisconnect, float freezeIntensity,
                            float failsafeDescentRate, float failsafeHorizontalDamping,
                            float explosionBlockPower, float explosionBlastRadius, float explosionBlastDamage, float explosionKillZone, boolean explosionOpensDoors,
                            float kamikazeExplosionPower, int shrapnelCount, boolean droneCollisionDamage) {
        this.maxRange = maxRange;
        this.freezeStartDistance = freezeStartDistance;
        this.obstaclePenaltyMultiplier = obstaclePenaltyMultiplier;
        this.groundProximityPenaltyMax = groundProximityPenaltyMax;
        this.groundProximityDistanceStart = groundProximityDistanceStart;
        this.groundProximityHeightThreshold = groundProximityHeightThreshold;
        this.heightBonusPerBlock = heightBonusPerBlock;
        this.heightBaseline = heightBaseline;
        this.signalSmoothing = signalSmoothing;
        this.zeroSignalFramesForDisconnect = zeroSignalFramesForDisconnect;
        this.freezeIntensity = freezeIntensity;
        this.failsafeDescentRate = failsafeDescentRate;
        this.failsafeHorizontalDamping = failsafeHorizontalDamping;
        this.explosionBlockPower = explosionBlockPower;
        this.explosionBlastRadius = explosionBlastRadius;
        this.explosionBlastDamage = explosionBlastDamage;
        this.explosionKillZone = explosionKillZone;
        this.explosionOpensDoors = explosionOpensDoors;
        this.kamikazeExplosionPower = kamikazeExplosionPower;
        this.shrapnelCount = shrapnelCount;
        this.droneCollisionDamage = droneCollisionDamage;
    }

    /**
     * Writes exactly 21 values whose order and types must match decode one for one. For example,
     * heightBaseline is the eighth value and an int, so writing it as a float would shift every
     * later read by the wrong width and corrupt all following fields.
     */
    public static void encode(ConfigSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.maxRange);
        buf.writeInt(msg.freezeStartDistance);
        buf.writeFloat(msg.obstaclePenaltyMultiplier);
        buf.writeFloat(msg.groundProximityPenaltyMax);
        buf.writeInt(msg.groundProximityDistanceStart);
        buf.writeInt(msg.groundProximityHeightThreshold);
        buf.writeFloat(msg.heightBonusPerBlock);
        buf.writeInt(msg.heightBaseline);
        buf.writeFloat(msg.signalSmoothing);
        buf.writeInt(msg.zeroSignalFramesForDisconnect);
        buf.writeFloat(msg.freezeIntensity);
        buf.writeFloat(msg.failsafeDescentRate);
        buf.writeFloat(msg.failsafeHorizontalDamping);
        buf.writeFloat(msg.explosionBlockPower);
        buf.writeFloat(msg.explosionBlastRadius);
        buf.writeFloat(msg.explosionBlastDamage);
        buf.writeFloat(msg.explosionKillZone);
        buf.writeBoolean(msg.explosionOpensDoors);
        buf.writeFloat(msg.kamikazeExplosionPower);
        // shrapnelCount is the only int written with m_130130_ rather than writeInt, so decode
        // must read its twentieth value with the matching m_130242_ and not readInt.
        buf.m_130130_(msg.shrapnelCount);
        buf.writeBoolean(msg.droneCollisionDamage);
    }

    /**
     * No validation is done here: the values are accepted as read and passed straight to the
     * private constructor.
     */
    public static ConfigSyncPacket decode(FriendlyByteBuf buf) {
        return new ConfigSyncPacket(
                buf.readInt(),
                buf.readInt(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readInt(),
                buf.readInt(),
                buf.readFloat(),
                buf.readInt(),
                buf.readFloat(),
                buf.readInt(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readFloat(),
                buf.readBoolean(),
                buf.readFloat(),
                buf.m_130242_(),
                buf.readBoolean()
        );
    }

    /**
     * enqueueWork defers the config change to the context's work queue, and setPacketHandled is
     * called right after queuing, without waiting for the queued work to run.
     */
    public static void handle(ConfigSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {

            // Arguments are passed positionally, and many neighbours share a type, such as the
            // runs of floats, so swapping two of them would still compile while silently
            // exchanging their settings.
            FpvConfig.applyServerConfig(
                    msg.maxRange,
                    msg.freezeStartDistance,
                    msg.obstaclePenaltyMultiplier,
                    msg.groundProximityPenaltyMax,
                    msg.groundProximityDistanceStart,
                    msg.groundProximityHeightThreshold,
                    msg.heightBonusPerBlock,
                    msg.heightBaseline,
                    msg.signalSmoothing,
                    msg.zeroSignalFramesForDisconnect,
                    msg.freezeIntensity,
                    msg.failsafeDescentRate,
                    msg.failsafeHorizontalDamping,
                    msg.explosionBlockPower,
                    msg.explosionBlastRadius,
                    msg.explosionBlastDamage,
                    msg.explosionKillZone,
                    msg.explosionOpensDoors,
                    msg.kamikazeExplosionPower,
                    msg.shrapnelCount,
                    msg.droneCollisionDamage
            );
        });
        ctx.get().setPacketHandled(true);
    }
}

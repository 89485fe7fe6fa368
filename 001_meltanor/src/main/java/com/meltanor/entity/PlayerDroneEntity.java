/*
 * Lets a player take over a server-side drone in first-person and fly it from forwarded input
 * until it detonates, loses signal or the pilot leaves. mobInteract asks FPVManager.enter to start
 * a session, FPVManager feeds setController and applyInput, and tick sends each server tick to
 * signal-lost hover, manual flight or AI damping, in that priority. In manual flight, every fifth
 * tick recomputes signal strength from distance and solid blocks on the sight line and sends it to
 * the pilot. A zero signal makes FPVManager exit with SIGNAL_LOST, which calls enterSignalLost so
 * the drone hovers, slows and finally crashes into wreckage.
 */
package com.meltanor.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Drone that flies as AI until a player holding the remote terminal (or sneaking)
 * interacts with it, which puts that player into FPV manual control.
 *
 * Losing the signal makes the drone hover for a while and then crash into wreckage.
 */
public class PlayerDroneEntity extends AbstractDroneEntity {
    private java.util.UUID controllerUUID = null; // player currently flying this drone
    private java.util.UUID ownerUUID = null;      // first player who took control
    /**
     * Countdown of hover ticks after the link drops; while above zero the drone refuses new
     * pilots, tick only hovers, and reaching zero crashes it.
     */
    private int signalLostTicks = 0;

    /**
     * Latest look angles from the pilot; setController seeds them with the drone's own rotation so
     * taking control does not snap the view.
     */
    private float inputYaw, inputPitch;
    /**
     * Movement bit flags as decoded in tickManual: 1 forward, 2 back, 4 left, 8 right, 16 up, 32
     * down.
     */
    private int inputMask;
    private boolean inputDetonate;

    /**
     * Ticks until the next signal recomputation; starting at 0 makes the first manual tick measure
     * at once.
     */
    private int signalSyncCooldown = 0;
    private float lastSignal = 1.0f;
    private float lastDistance = 0.0f;
    /**
     * Signal band from updateSignal: 0 above 0.6, 1 above 0.3, 2 above 0, 3 at 0.
     */
    private int lastStatus = 0;

    public PlayerDroneEntity(net.minecraft.world.entity.EntityType<? extends PlayerDroneEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected net.minecraft.world.InteractionResult mobInteract(Player player, net.minecraft.world.InteractionHand hand) {
        // Only a terminal in hand or sneaking tries to take manual control;
        // otherwise the default interaction of AbstractDroneEntity applies.
        boolean holdsTerminal = player.getItemInHand(hand).is(com.meltanor.registry.ModItems.REMOTE_TERMINAL);
        if (!holdsTerminal && !player.isShiftKeyDown()) {
            return super.mobInteract(player, hand);
        }
        if (player instanceof ServerPlayer sp) {
            // Only a live AI drone outside signal-lost hover can be taken; FPVManager.enter
            // repeats the mode and signal checks.
            if (getControlMode() != ControlMode.AI || signalLostTicks > 0 || !isAlive()) {
                com.meltanor.MeltaNorMod.LOGGER.info("FPV enter blocked: mode={} signalLostTicks={} alive={}",
                        getControlMode(), signalLostTicks, isAlive());
                return net.minecraft.world.InteractionResult.PASS;
            }
            var result = com.meltanor.fpv.FPVManager.enter(sp, this);
            if (result) {
                if (ownerUUID == null) ownerUUID = sp.getUUID(); // first pilot to enter claims it
                return net.minecraft.world.InteractionResult.SUCCESS;
            }
            com.meltanor.MeltaNorMod.LOGGER.info("FPV enter refused by FPVManager for player {}", sp.getGameProfile().name());
        }
        return net.minecraft.world.InteractionResult.PASS;
    }

    @Override
    public void remove(net.minecraft.world.entity.Entity.RemovalReason reason) {
        // Sessions exist only on the server; a KILLED removal is reported as DIED, and any other
        // reason, including a discard or chunk unload, as DETONATED.
        if (!level().isClientSide()) {
            com.meltanor.fpv.FPVManager.exitForDrone(this,
                    reason == net.minecraft.world.entity.Entity.RemovalReason.KILLED
                            ? com.meltanor.fpv.FPVManager.ExitReason.DIED
                            : com.meltanor.fpv.FPVManager.ExitReason.DETONATED);
        }
        super.remove(reason);
    }

    /**
     * Called by FPVManager.enter; clears leftover input and the detonate latch so a press from an
     * earlier pilot cannot fire, and resets the shown signal to full.
     */
    public void setController(UUID player) {
        controllerUUID = player;
        inputYaw = getYRot();
        inputPitch = getXRot();
        inputMask = 0;
        inputDetonate = false;
        lastSignal = 1f;
    }

    /**
     * Only drops the UUID; the switch back to AI happens in FPVManager.releaseDrone.
     */
    public void clearController() {
        controllerUUID = null;
    }

    public java.util.UUID getControllerUUID() {
        return controllerUUID;
    }

    public java.util.UUID getOwnerUUID() {
        return ownerUUID;
    }

    public void setOwner(java.util.UUID owner) {
        ownerUUID = owner;
    }

    /**
     * Called for each input packet through FPVManager.handleInput, so angles and mask always
     * reflect the latest packet.
     */
    public void applyInput(float yaw, float pitch, int moveMask, boolean detonate) {
        inputYaw = yaw;
        inputPitch = pitch;
        inputMask = moveMask;
        inputDetonate |= detonate; // latch: a detonate press must survive until this drone's next server tick
    }

    public void enterSignalLost(int hoverTicks) {
        // Keeps the larger timer so a repeat call cannot shorten a running hover; 40 ticks left
        // and 100 requested gives 100.
        signalLostTicks = Math.max(signalLostTicks, hoverTicks);
        setDeltaMovement(Vec3.ZERO);
    }

    public boolean isSignalLost() {
        return signalLostTicks > 0;
    }

    public float getSignalStrength() {
        return lastSignal;
    }

    @Override
    public void tick() {
        super.tick();
        // All control logic runs on the server and stops once the drone is dead.
        if (level().isClientSide() || !isAlive()) return;

        if (signalLostTicks > 0) {
            if (isJammed()) {
                // While jammed the hover timer does not run down
                tickJammed();
            } else {
                // Keeps 80% of velocity per tick, so after 10 ticks about 0.11 of the speed
                // remains.
                setDeltaMovement(getDeltaMovement().scale(0.8));
                signalLostTicks--;
                if (signalLostTicks <= 0) crashToWreckage();
            }
            return;
        }

        if (getControlMode() == ControlMode.MANUAL) {
            tickManual();
            return;
        }

        // Outside hover and manual flight this method only handles jamming or applies the same 0.8
        // damping.
        if (isJammed()) {
            tickJammed();
        } else {
            setDeltaMovement(getDeltaMovement().scale(0.8));
        }
    }

    private void tickManual() {
        // A missing, offline or dead pilot drops the drone back to AI without any exit packet.
        ServerPlayer controller = resolveController();
        if (controller == null) {
            setControlMode(ControlMode.AI);
            return;
        }
        if (isJammed()) {
            // A jam cuts the pilot off and puts the drone into signal-lost hover.
            com.meltanor.fpv.FPVManager.exit(controller, com.meltanor.fpv.FPVManager.ExitReason.SIGNAL_LOST);
            tickJammed();
            return;
        }
        // Detonation wins over movement; the latch is cleared first so it fires only once.
        if (inputDetonate) {
            inputDetonate = false;
            com.meltanor.fpv.FPVManager.exit(controller, com.meltanor.fpv.FPVManager.ExitReason.DETONATED);
            explodeSelf();
            return;
        }
        setYRot(inputYaw);
        setXRot(inputPitch);
        setYHeadRot(inputYaw);
        setYBodyRot(inputYaw);
        // Forward and back thrust follow the full look vector including pitch, while strafing uses
        // a horizontal right vector made by turning the flattened look 90 degrees; looking
        // straight up or down leaves that vector near zero, so strafing then does nothing.
        Vec3 look = Vec3.directionFromRotation(inputPitch, inputYaw);
        Vec3 horizontalForward = new Vec3(look.x, 0, look.z);
        if (horizontalForward.lengthSqr() > 1e-6) horizontalForward = horizontalForward.normalize();
        Vec3 right = new Vec3(-horizontalForward.z, 0, horizontalForward.x);
        Vec3 thrust = Vec3.ZERO;
        if ((inputMask & 1) != 0) thrust = thrust.add(look);
        if ((inputMask & 2) != 0) thrust = thrust.subtract(look);
        if ((inputMask & 4) != 0) thrust = thrust.subtract(right);
        if ((inputMask & 8) != 0) thrust = thrust.add(right);
        // Vertical thrust only sets direction because the sum is normalized; forward on a level
        // look plus up gives (0, 0.8, 1) before normalizing, a climb of about 39 degrees.
        if ((inputMask & 16) != 0) thrust = thrust.add(0, 0.8, 0);
        if ((inputMask & 32) != 0) thrust = thrust.add(0, -0.8, 0);
        double speed = com.meltanor.MeltaNorConfig.INSTANCE.combat.dive_speed;
        // Any key combination yields dive_speed in magnitude; with the 0.6/0.4 blend below,
        // velocity from rest reaches 1 - 0.6^n of it after n ticks, about 78% after 3.
        Vec3 desired = thrust.lengthSqr() > 1e-6 ? thrust.normalize().scale(speed) : Vec3.ZERO;
        // Blend toward the desired velocity instead of snapping — makes the drone
        // feel like it has weight/inertia rather than being a velocity-set toy.
        setDeltaMovement(getDeltaMovement().scale(0.6).add(desired.scale(0.4)));
        // Hitting a block while still moving detonates the drone.
        if ((horizontalCollision || verticalCollision) && getDeltaMovement().lengthSqr() > 0.002) {
            // Needs a squared speed above 0.002, about 0.045 blocks per tick, so a drone resting
            // against a block is not set off.
            com.meltanor.fpv.FPVManager.exit(controller, com.meltanor.fpv.FPVManager.ExitReason.DETONATED);
            explodeSelf();
            return;
        }
        // Signal is measured and sent every 5 ticks, not every tick.
        if (--signalSyncCooldown <= 0) {
            signalSyncCooldown = 5;
            updateSignal(controller);
            if (lastStatus == 3) { // no signal left: drop the pilot and hover as signal-lost
                com.meltanor.fpv.FPVManager.exit(controller, com.meltanor.fpv.FPVManager.ExitReason.SIGNAL_LOST);
            }
        }
    }

    private void updateSignal(ServerPlayer controller) {
        com.meltanor.MeltaNorConfig.Fpv cfg = com.meltanor.MeltaNorConfig.INSTANCE.fpv;
        float dist = distanceTo(controller);
        // Linear falloff with distance minus a per-block wall penalty, clamped to 0..1; with range
        // 100, distance 40 and 2 walls at 0.1 it is 1 - 0.4 - 0.2 = 0.4, band 1.
        double strength = 1.0 - ((double) dist / cfg.max_control_range);
        strength -= countWallBlocks(controller) * cfg.wall_penalty_per_block;
        strength = Math.max(0, Math.min(1, strength));
        lastSignal = (float) strength;
        lastDistance = dist;
        lastStatus = strength > 0.6 ? 0 : strength > 0.3 ? 1 : strength > 0 ? 2 : 3;
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(controller,
                new com.meltanor.network.FPVSignalPayload(lastSignal, lastDistance, lastStatus));
    }

    /**
     * Samples one point per block along the line from the pilot's eyes to the drone, starting 1
     * block out and stopping half a block short, and counts non-air blocks; at distance 4.2 it
     * samples 1, 2 and 3.
     */
    private int countWallBlocks(ServerPlayer controller) {
        Vec3 from = controller.getEyePosition();
        Vec3 to = position();
        double dist = from.distanceTo(to);
        // Under one block there is nothing to sample.
        if (dist < 1) return 0;
        int walls = 0;
        Vec3 step = to.subtract(from).normalize();
        for (double d = 1.0; d < dist - 0.5; d += 1.0) {
            Vec3 p = from.add(step.scale(d));
            if (!level().getBlockState(net.minecraft.core.BlockPos.containing(p)).isAir()) walls++;
        }
        return walls;
    }

    private ServerPlayer resolveController() {
        if (controllerUUID == null) return null;
        if (!(level() instanceof net.minecraft.server.level.ServerLevel server)) return null;
        Player p = server.getPlayerByUUID(controllerUUID);
        return (p instanceof ServerPlayer sp && sp.isAlive()) ? sp : null;
    }

    /**
     * discard routes through remove, so a pilot still linked gets a DETONATED exit.
     */
    private void crashToWreckage() {
        if (level() instanceof ServerLevel serverLevel) {
            markExploded();
            spawnWreckage(serverLevel);
            serverLevel.playSound(null, blockPosition(), net.minecraft.sounds.SoundEvents.ANVIL_DESTROY,
                    net.minecraft.sounds.SoundSource.HOSTILE, 0.4f, 2.0f);
        }
        discard();
    }

    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        // Releases the pilot before death; the later KILLED removal then finds no controller UUID
        // and exitForDrone returns at once.
        com.meltanor.fpv.FPVManager.exitForDrone(this, com.meltanor.fpv.FPVManager.ExitReason.DIED);
        super.die(source);
    }

    @Override
    protected void onJamEnded() {
        // An AI drone that is not already in signal-lost hover may crash once the jam ends.
        if (getControlMode() == ControlMode.MANUAL) return;
        // Drones already hovering crash on their own timer; for the rest, jam_crash_chance is the
        // probability, e.g. 0.25 crashes one in four.
        if (signalLostTicks > 0) return;
        if (random.nextDouble() < com.meltanor.MeltaNorConfig.INSTANCE.combat.jam_crash_chance) {
            crashToWreckage();
        }
    }
}

package com.meltanor.mixin;

import com.meltanor.FPVMod;
import com.meltanor.entity.PilotBodyEntity;
import com.meltanor.entity.PilotBodyManager;

import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While a player flies a drone, temporarily moves the server player onto its
 * pilot body (position and rotation) for the duration of sendChanges, so
 * tracking clients see the pilot body's state. The real values are restored
 * afterwards. For a few send cycles after exit, the last pilot rotation is
 * kept applied.
 */
@Mixin(ServerEntity.class)
public class ServerEntityMixin {

    @Shadow @Final private Entity f_8510_;

    /**
     * Hold the player's real state only between HEAD and RETURN of one sendChanges call. They are
     * valid only while didSwap is true.
     */
    @Unique private double meltanor$savedX, meltanor$savedY, meltanor$savedZ;
    @Unique private double meltanor$savedOldX, meltanor$savedOldY, meltanor$savedOldZ;
    @Unique private float  meltanor$savedYRot, meltanor$savedXRot;
    @Unique private float  meltanor$savedYRotO, meltanor$savedXRotO;
    @Unique private float  meltanor$savedYHeadRot, meltanor$savedYBodyRot;
    @Unique private boolean meltanor$didSwap = false;
    /**
     * Number of remaining non-flying send cycles that still get the last pilot rotation.
     */
    @Unique private int meltanor$headRotFixTicks = 0;
    @Unique private float meltanor$lastPilotYaw = 0f;
    @Unique private float meltanor$lastPilotPitch = 0f;
    @Unique private static final Logger meltanor$LOGGER = LoggerFactory.getLogger("FPV-ServerEntity");

    /** Activate swap. */
    @Inject(method = "sendChanges", at = @At("HEAD"))
    private void meltanor$beforeSendChanges(CallbackInfo ci) {
        // Reset first so that a call which does not swap never restores stale saved values at
        // RETURN.
        meltanor$didSwap = false;

        if (!(this.f_8510_ instanceof ServerPlayer serverPlayer))
            return;

            boolean shouldSwap = false;
            if (FPVMod.hasActiveDrone(serverPlayer.m_20148_())) shouldSwap = true;

            if (!shouldSwap) {
                // Protect rotation for send cycles after exit
                if (meltanor$headRotFixTicks > 0) {
                    // These writes are undone at RETURN, because the player's state is saved and
                    // didSwap is set first. The 10 armed while swapped allows 10 such cycles after
                    // exit.
                    meltanor$headRotFixTicks--;
                    meltanor$savePlayerState(serverPlayer);
                    serverPlayer.m_146922_(meltanor$lastPilotYaw);
                    serverPlayer.m_146926_(meltanor$lastPilotPitch);
                    serverPlayer.f_19859_ = meltanor$lastPilotYaw;
                    serverPlayer.f_19860_ = meltanor$lastPilotPitch;
                    serverPlayer.m_5616_(meltanor$lastPilotYaw);
                    serverPlayer.f_20883_ = meltanor$lastPilotYaw;
                }
                return;
            }

            PilotBodyEntity pilotBody = PilotBodyManager.getPilotBody(serverPlayer.m_20148_());
            // Without a live pilot body there is no swap, and RETURN does nothing.
            if (pilotBody == null || !pilotBody.m_6084_()) return;
            // ACTIVE-FLYING: keep the post-exit rotation fix armed
            meltanor$headRotFixTicks = 10;

            meltanor$saveAndSwapToPilotBody(serverPlayer, pilotBody);
            // Maintain lastPilot values for the entire duration of flight
            // (No decrement here if swapped)
        }

    @Unique
    private void meltanor$saveAndSwapToPilotBody(ServerPlayer player, PilotBodyEntity pilotBody) {
        // Save player values
        meltanor$savePlayerState(player);

        // Force player to pilot body position
        Vec3 pilotPos = pilotBody.m_20182_();
        // The old position is also set to the pilot position, and is restored at RETURN.
        player.m_20343_(pilotPos.f_82479_, pilotPos.f_82480_, pilotPos.f_82481_);
        player.f_19790_ = pilotPos.f_82479_;
        player.f_19791_ = pilotPos.f_82480_;
        player.f_19792_ = pilotPos.f_82481_;

        // Force player rotation to pilot body rotation
        float pilotYaw = pilotBody.m_146908_();
        float pilotPitch = pilotBody.m_146909_();
        player.m_146922_(pilotYaw);
        player.m_146926_(pilotPitch);
        player.f_19859_ = pilotYaw;
        player.f_19860_ = pilotPitch;
        player.m_5616_(pilotYaw);
        player.f_20883_ = pilotYaw;
        // Kept for the post-exit cycles, which reapply this rotation once flying ends.
        meltanor$lastPilotYaw = pilotYaw;
        meltanor$lastPilotPitch = pilotPitch;
    }

    @Unique
    private void meltanor$savePlayerState(ServerPlayer player) {
        meltanor$savedX = player.m_20185_();
        meltanor$savedY = player.m_20186_();
        meltanor$savedZ = player.m_20189_();
        meltanor$savedOldX = player.f_19790_;
        meltanor$savedOldY = player.f_19791_;
        meltanor$savedOldZ = player.f_19792_;
        meltanor$savedYRot = player.m_146908_();
        meltanor$savedXRot = player.m_146909_();
        meltanor$savedYRotO = player.f_19859_;
        meltanor$savedXRotO = player.f_19860_;
        meltanor$savedYHeadRot = player.m_6080_();
        meltanor$savedYBodyRot = player.f_20883_;
        // Set only after every field is saved, so RETURN can restore all of them.
        meltanor$didSwap = true;
    }

    /** Restore player values. */
    @Inject(method = "sendChanges", at = @At("RETURN"))
    private void meltanor$afterSendChanges(CallbackInfo ci) {
        if (!meltanor$didSwap)
            return;
        meltanor$didSwap = false;
        if (!(this.f_8510_ instanceof ServerPlayer serverPlayer))
            return;

        // Restores exactly the fields the swap wrote. A field added to the swap must be saved and
        // restored here too.
        serverPlayer.m_20343_(meltanor$savedX, meltanor$savedY, meltanor$savedZ);
        serverPlayer.f_19790_ = meltanor$savedOldX;
        serverPlayer.f_19791_ = meltanor$savedOldY;
        serverPlayer.f_19792_ = meltanor$savedOldZ;
        serverPlayer.m_146922_(meltanor$savedYRot);
        serverPlayer.m_146926_(meltanor$savedXRot);
        serverPlayer.f_19859_ = meltanor$savedYRotO;
        serverPlayer.f_19860_ = meltanor$savedXRotO;
        serverPlayer.m_5616_(meltanor$savedYHeadRot);
        serverPlayer.f_20883_ = meltanor$savedYBodyRot;
    }
}

package com.meltanor.mixin;

import com.meltanor.FPVMod;
import com.meltanor.entity.PilotBodyEntity;
import com.meltanor.entity.PilotBodyManager;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Swaps the player's position to the pilot body position during packet tracking.
 * This makes Minecraft's built-in entity tracking system send the body's position
 * to nearby players instead of the piloting player's position.
 *
 * The swap is: save pilot pos → set to body pos → call updatePlayers → restore pilot pos.
 */
@Mixin(targets = "net.minecraft.server.level.ChunkMap$TrackedEntity")
public class TrackedEntityMixin {

    @Shadow
    @Final
    Entity f_140472_; // entity

    /**
     * This saved state belongs to one TrackedEntity. It holds the pilot's real pose only between
     * the HEAD and RETURN hooks of a single updatePlayers call.
     */
    @Unique
    private double meltanor$savedX;
    @Unique
    private double meltanor$savedY;
    @Unique
    private double meltanor$savedZ;
    @Unique
    private float meltanor$savedYRot;
    @Unique
    private float meltanor$savedXRot;
    @Unique
    private boolean meltanor$didSwap;

    @Inject(method = "updatePlayers", at = @At("HEAD"))
    private void meltanor$beforeUpdatePlayers(List<ServerPlayer> players, CallbackInfo ci) {
        // Cleared first, so a call that skips the swap can never restore values left over from an
        // earlier call.
        meltanor$didSwap = false;

        if (!(this.f_140472_ instanceof ServerPlayer trackedPlayer)) return;

        UUID playerId = trackedPlayer.m_20148_();
        if (!FPVMod.hasActiveDrone(playerId)) return;

        PilotBodyEntity body = PilotBodyManager.getPilotBody(playerId);
        // Without a live body, nearby players are sent the pilot's real position unchanged.
        if (body == null || !body.m_6084_()) return;

        // Save pilot's real position
        meltanor$savedX = trackedPlayer.m_20185_();
        meltanor$savedY = trackedPlayer.m_20186_();
        meltanor$savedZ = trackedPlayer.m_20189_();
        meltanor$savedYRot = trackedPlayer.m_146908_();
        meltanor$savedXRot = trackedPlayer.m_146909_();
        // Set only after all five values are saved, so the RETURN hook restores the values from
        // this call.
        meltanor$didSwap = true;

        // Set player position to pilot body position
        // This makes the tracking system send body position to nearby players
        Vec3 bodyPos = body.m_20182_();
        trackedPlayer.m_20343_(bodyPos.f_82479_, bodyPos.f_82480_, bodyPos.f_82481_);
        trackedPlayer.m_146922_(body.m_146908_());
        trackedPlayer.m_146926_(body.m_146909_());
    }

    @Inject(method = "updatePlayers", at = @At("RETURN"))
    private void meltanor$afterUpdatePlayers(List<ServerPlayer> players, CallbackInfo ci) {
        // Clearing the flag before restoring means each swap is undone exactly once.
        if (!meltanor$didSwap) return;
        meltanor$didSwap = false;

        if (!(this.f_140472_ instanceof ServerPlayer trackedPlayer)) return;

        // Restore pilot's real position
        trackedPlayer.m_20343_(meltanor$savedX, meltanor$savedY, meltanor$savedZ);
        trackedPlayer.m_146922_(meltanor$savedYRot);
        trackedPlayer.m_146926_(meltanor$savedXRot);
    }
}

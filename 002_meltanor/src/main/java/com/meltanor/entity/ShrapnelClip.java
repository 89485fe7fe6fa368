/*
 * Traces straight lines through the block world for explosions, letting them pass through door,
 * trapdoor and fence-gate blocks. trace reports where a line stops and a damage multiplier. The
 * multiplier is 1.0 when the line reaches the target, 0.25 when it got there by piercing one block
 * that isWood accepts, and 0.0 when a block stops it. checkBlastLos walks the same way but answers
 * only yes or no, and it lets no wood through. Both methods restart a collider-only,
 * fluid-ignoring ClipContext trace just past each block they pass.
 */
package com.meltanor.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ShrapnelClip {

    private ShrapnelClip() {
    }

    /**
     * end is the target when the line gets through, and the blocking hit point otherwise.
     */
    public record Result(Vec3 end, double damageMultiplier) {
    }

    public static Result trace(Level level, Vec3 from, Vec3 to) {
        boolean penetratedWood = false;
        Vec3 current = from;
        Vec3 target = to;

        // At most 64 traces run; a line that passes 64 openable blocks without being stopped
        // leaves the loop and is reported as reaching the target.
        for (int step = 0; step < 64; step++) {
            BlockHitResult hit = level.m_45547_(new ClipContext(
                    current, target,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    null));

            if (hit.m_6662_() == HitResult.Type.MISS) {
                return new Result(target, penetratedWood ? 0.25 : 1.0);
            }

            BlockPos hitPos = hit.m_82425_();
            BlockState state = level.m_8055_(hitPos);

            if (isDoor(state)) {
                // The restart point lies beyond the door's block cell, moved 0.01 further along
                // the line so the next trace begins outside it; the hit point is the fallback when
                // no exit point is found.
                current = advancePast(new AABB(hitPos).m_82371_(to, hit.m_82450_()).orElse(hit.m_82450_()), from, to);
                continue;
            }

            // A single wooden block can be pierced, at reduced damage
            if (!penetratedWood && isWood(state)) {
                penetratedWood = true;
                // Restarts where the line leaves the block: a trace starting inside it would hit it again.
                current = advancePast(new AABB(hitPos).m_82371_(to, hit.m_82450_()).orElse(hit.m_82450_()), from, to);
                continue;
            }

            // Any other block, or a second wood block, ends the line here with multiplier 0.0.
            return new Result(hit.m_82450_(), 0.0);
        }

        return new Result(target, penetratedWood ? 0.25 : 1.0);
    }

    public static boolean checkBlastLos(Level level, Vec3 from, Vec3 to) {
        Vec3 current = from;

        for (int step = 0; step < 64; step++) {
            BlockHitResult hit = level.m_45547_(new ClipContext(
                    current, to,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    null));

            if (hit.m_6662_() == HitResult.Type.MISS) {
                return true;
            }

            BlockPos hitPos = hit.m_82425_();
            BlockState state = level.m_8055_(hitPos);

            if (isDoor(state)) {
                current = advancePast(new AABB(hitPos).m_82371_(to, hit.m_82450_()).orElse(hit.m_82450_()), from, to);
                continue;
            }

            // Wood is not pierced here, so a wall that shrapnel can pass still shields from the
            // blast.
            return false;
        }

        return true;
    }

    private static boolean isDoor(BlockState state) {
        return state.m_60734_() instanceof DoorBlock
                || state.m_60734_() instanceof TrapDoorBlock
                || state.m_60734_() instanceof FenceGateBlock;
    }

    private static boolean isWood(BlockState state) {
        return state.m_204336_(BlockTags.f_13090_)
                || state.m_204336_(BlockTags.f_13106_)
                || state.m_204336_(BlockTags.f_13098_)
                || state.m_204336_(BlockTags.f_13097_)
                || state.m_204336_(BlockTags.f_13096_)
                || state.m_204336_(BlockTags.f_13092_)
                || state.m_204336_(BlockTags.f_13100_);
    }

    /**
     * Steps along the direction of the whole line, not from the hit point: origin (0,0,0), target
     * (10,0,0) and a hit at (3,0,0) give (3.01,0,0).
     */
    private static Vec3 advancePast(Vec3 hitLocation, Vec3 origin, Vec3 target) {
        Vec3 dir = target.m_82546_(origin).m_82541_();
        return hitLocation.m_82549_(dir.m_82490_(0.01));
    }
}

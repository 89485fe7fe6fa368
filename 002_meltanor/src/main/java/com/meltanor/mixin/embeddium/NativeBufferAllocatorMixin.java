/*
 * Replaces the LWJGL allocator calls inside Embeddium's NativeBuffer allocate and deallocate with
 * libc malloc and free, so both ends of each buffer's lifetime use the same allocator.
 */
package com.meltanor.mixin.embeddium;

import me.jellysquid.mods.sodium.client.util.NativeBuffer;

import org.lwjgl.system.libc.LibCStdlib;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Redirects Embeddium's native buffer allocation away from {@code MemoryUtil.nmemAlloc}
 * and {@code MemoryUtil.nmemFree} to libc's malloc and free.
 */
@Mixin(value = NativeBuffer.class, remap = false)
public abstract class NativeBufferAllocatorMixin {

    @Redirect(
        method = "allocate",
        at = @At(
            value = "INVOKE",
            target = "Lorg/lwjgl/system/MemoryUtil;nmemAlloc(J)J"
        ),
        remap = false
    )
    private static long meltanor$allocateWithLibc(long size) {
        // nmalloc returns 0 when allocation fails; that address goes back to allocate unchanged.
        return LibCStdlib.nmalloc(size);
    }

    @Redirect(
        method = "deallocate",
        at = @At(
            value = "INVOKE",
            target = "Lorg/lwjgl/system/MemoryUtil;nmemFree(J)V"
        ),
        remap = false
    )
    private static void meltanor$freeWithLibc(long address) {
        // A zero address is skipped, so a failed or absent allocation is never passed to free.
        if (address != 0L) {
            LibCStdlib.nfree(address);
        }
    }
}

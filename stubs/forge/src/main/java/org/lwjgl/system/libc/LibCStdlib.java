// Stand-in for LWJGL's LibCStdlib: hands out and frees addresses; no native memory.
package org.lwjgl.system.libc;

public class LibCStdlib {
    private static long next = 1L << 20;

    public static synchronized long nmalloc(long size) { long address = next; next += Math.max(size, 1) + 15 & ~15L; return address; }
    public static void nfree(long ptr) {}
}

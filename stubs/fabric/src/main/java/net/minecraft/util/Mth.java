// Stand-in for Minecraft's Mth: the math helper the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int randomBetweenInclusive(RandomSource random, int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}

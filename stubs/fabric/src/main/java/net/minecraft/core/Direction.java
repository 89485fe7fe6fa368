// Stand-in for Minecraft's Direction: the faces of a block, and the horizontal facing of a yaw.
package net.minecraft.core;

public enum Direction {
    DOWN(0), UP(0), SOUTH(0), WEST(90), NORTH(180), EAST(270);

    private static final Direction[] HORIZONTAL = {SOUTH, WEST, NORTH, EAST};
    private final float yRot;

    Direction(float yRot) {
        this.yRot = yRot;
    }

    public float toYRot() {
        return yRot;
    }

    public static Direction fromYRot(double yRot) {
        return HORIZONTAL[Math.floorMod((int) Math.floor(yRot / 90.0 + 0.5), 4)];
    }
}

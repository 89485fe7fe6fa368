// Stand-in for Minecraft's MouseHandler: gathers cursor movement and turns the player by it once a frame.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;
import stubhost.Mixins;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private double accumulatedDX;
    private double accumulatedDY;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onMove(long window, double x, double y) {
        accumulatedDX += x - xpos;
        accumulatedDY += y - ypos;
        xpos = x;
        ypos = y;
    }

    public void handleAccumulatedMovement() {
        turnPlayer(1.0);
        accumulatedDX = 0;
        accumulatedDY = 0;
    }

    private void turnPlayer(double movementTime) {
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.screen != null) {
            return;
        }
        // The mixins' @Redirect of this call, where one is declared, runs in its place.
        if (!Mixins.redirect(this, "turnPlayer", "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V",
                player, accumulatedDX, accumulatedDY)) {
            player.turn(accumulatedDX, accumulatedDY);
        }
    }
}

/*
 * Bundles, in public final fields, what an OSD element needs to draw itself: the drone with its
 * battery, signal and physics state, the player, the graphics target and font, the screen size,
 * the grid geometry (font scale, cell size, grid origin) and a no-signal flag. Every value is set
 * once by the constructor and cannot change afterward, so a new context is needed whenever any of
 * them changes.
 */
package com.meltanor.client.osd;

import com.meltanor.client.BatteryManager;
import com.meltanor.client.SignalManager;
import com.meltanor.entity.DroneEntity;
import com.meltanor.physics.PhysicsState;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;

/**
 * Snapshot of the state needed to render OSD elements.
 */
public class OsdRenderContext {

    public final DroneEntity drone;
    public final BatteryManager battery;
    public final SignalManager signal;
    public final PhysicsState physics;
    public final Player player;
    public final GuiGraphics graphics;
    public final Font font;
    public final int screenWidth;
    public final int screenHeight;

    /** Scale factor for font rendering. */
    public final float fontScale;

    /** Grid cell width in screen pixels. */
    public final float cellW;
    /** Grid cell height in screen pixels. */
    public final float cellH;

    /** Grid origin X. */
    public final float gridOffsetX;
    /** Grid origin Y. */
    public final float gridOffsetY;

    /** Whether no signal is active. */
    public final boolean noSignal;

    /**
     * Parameters are assigned one-to-one to fields; fontScale, cellW, cellH, gridOffsetX and
     * gridOffsetY are adjacent floats, so passing them in the wrong order still compiles and
     * silently swaps the values.
     */
    public OsdRenderContext(DroneEntity drone, BatteryManager battery, SignalManager signal,
                            PhysicsState physics, Player player, GuiGraphics graphics, Font font,
                            int screenWidth, int screenHeight,
                            float fontScale, float cellW, float cellH,
                            float gridOffsetX, float gridOffsetY,
                            boolean noSignal) {
        this.drone = drone;
        this.battery = battery;
        this.signal = signal;
        this.physics = physics;
        this.player = player;
        this.graphics = graphics;
        this.font = font;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.fontScale = fontScale;
        this.cellW = cellW;
        this.cellH = cellH;
        this.gridOffsetX = gridOffsetX;
        this.gridOffsetY = gridOffsetY;
        this.noSignal = noSignal;
    }
}

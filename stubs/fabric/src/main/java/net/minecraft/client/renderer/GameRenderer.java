// Stand-in for Minecraft's GameRenderer: a frame renders no world; it runs the mixins' HEAD injections and keeps
// what the HUD elements draw.
package net.minecraft.client.renderer;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import stubhost.Mixins;

public class GameRenderer {
    private final Minecraft minecraft;
    /** The last frame's HUD. */
    public GuiGraphicsExtractor hud = new GuiGraphicsExtractor();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(DeltaTracker deltaTracker, boolean advanceGameTime) {
        Mixins.inject(this, "render");
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        for (HudElement element : HudElementRegistry.ELEMENTS.values()) {
            element.extractRenderState(graphics, deltaTracker);
        }
        hud = graphics;
    }
}

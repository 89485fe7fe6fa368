/*
 * Subclasses create and register their widgets through addFpvWidget in init, and draw anything
 * extra in render.
 */
package com.meltanor.gui.addon;

import com.meltanor.gui.screen.FpvScreen;

import net.minecraft.client.gui.GuiGraphics;

public abstract class ScreenAddon {
    public abstract void init(FpvScreen screen);

    public abstract void render(FpvScreen screen, GuiGraphics graphics, int mouseX, int mouseY, float partialTicks);
}

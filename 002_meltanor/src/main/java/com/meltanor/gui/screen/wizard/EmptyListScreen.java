/*
 * An FpvScreen whose renderCustom draws nothing. Wizard screens extend it, call super, and then
 * draw their own content between an optional header and footer.
 */
package com.meltanor.gui.screen.wizard;

import com.meltanor.gui.addon.ScreenAddon;
import com.meltanor.gui.screen.FpvScreen;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

public class EmptyListScreen extends FpvScreen {
    public EmptyListScreen(Screen previousScreen,
            @Nullable ScreenAddon header,
            @Nullable ScreenAddon footer) {
        super(previousScreen, header, footer);
    }

    @Override
    public void renderCustom(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
    }
}

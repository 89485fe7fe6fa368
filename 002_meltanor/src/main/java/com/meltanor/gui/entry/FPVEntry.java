package com.meltanor.gui.entry;

import com.meltanor.gui.list.FPVList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;

// The entry. All of these hold a reference to the list, so we can access its padding and scroll values.
public abstract class FPVEntry extends ContainerObjectSelectionList.Entry<FPVEntry> {
    protected FPVList list;
    protected String name; // Not all entries have a name

    public FPVEntry(FPVList list, String name) {
        this.list = list;
        this.name = name;
    }

    // Render with the font and a left position and width computed from the list's padding
    public abstract void renderPadded(GuiGraphics graphics, Font font, int virtualIndex, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick);

    /**
     * The list calls this for each row. It replaces the given left and width with values from the
     * parent screen and the list's paddings, then hands off to renderPadded.
     */
    @Override
    public void m_6311_(GuiGraphics graphics, int virtualIndex, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovered, float partialTick) {
        Font font = Minecraft.m_91087_().f_91062_;

        // Ignore the list's own left and width; lay out from the screen width and the list's padding instead
        int adjusted_left = list.getLeftPadding();

        // For example, a 400-wide screen with 20 padding on each side gives 360, or 354 once the
        // scrollbar deduction applies.
        int adjusted_width = list.parentScreen.f_96543_ - list.getLeftPadding() - list.getRightPadding();
        // Handle scrollbar if present
        if (list.m_93518_() > 0) {
            adjusted_width -= 6; // scrollbar width
        }

        renderPadded(graphics, font, virtualIndex, top, adjusted_left, adjusted_width, height, mouseX, mouseY, hovered, partialTick);
    }
}

package com.meltanor.gui.entry;

import com.meltanor.gui.list.FPVList;

import java.util.Collections;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

/**
 * Heading row with no widgets. An empty name makes a blank spacer row; either way the row keeps
 * its index, which ChannelMappingList relies on.
 */
public class CategoryEntry extends FPVEntry {

    public CategoryEntry(FPVList list, String name) {
        super(list, name);
    }

    @Override
    public void renderPadded(GuiGraphics graphics, Font font, int rowIndex, int rowTop, int rowLeft, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
        if (this.name.isEmpty()) return;
        // Centred over the row in yellow, vertically centred like the other entries' labels.
        graphics.m_280137_(font, this.name, rowLeft + rowWidth / 2, rowTop + (rowHeight - 9) / 2, 0xFFFF55);
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return Collections.emptyList();
    }

    @Override
    public List<? extends NarratableEntry> m_142437_() {
        return Collections.emptyList();
    }
}

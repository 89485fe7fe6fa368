/*
 * Fills a row with two equal-width buttons and no drawn name, each running its own press handler.
 * Unlike most other entries, the button widths are worked out from the padded row on each frame.
 * The labels are fixed at construction, because renderPadded never sets them again.
 */
package com.meltanor.gui.entry;

import com.meltanor.gui.list.FPVList;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * Entry with two navigation buttons side by side (no label).
 */
public class DoubleNavEntry extends FPVEntry {
    private final Button button1;
    private final Button button2;

    public DoubleNavEntry(FPVList list, String label1, Button.OnPress onPress1,
                           String label2, Button.OnPress onPress2) {
        super(list, "");
        this.button1 = Button.m_253074_(Component.m_237113_(label1), onPress1).m_252794_(0, 0).m_253046_(100, 20).m_253136_();
        this.button2 = Button.m_253074_(Component.m_237113_(label2), onPress2).m_252794_(0, 0).m_253046_(100, 20).m_253136_();
    }

    @Override
    public void renderPadded(GuiGraphics graphics, Font font, int rowIndex, int rowTop, int rowLeft, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
        // Split width between two buttons
        int buttonWidth = (rowWidth - 12) / 2;
        int button1X = rowLeft;
        // Starts button2 after button1's width plus the same 12-pixel gap, so for even widths its
        // right edge lands on rowLeft + rowWidth.
        int button2X = rowLeft + buttonWidth + 12;

        this.button1.m_252865_(button1X);
        this.button1.m_253211_(rowTop);
        this.button1.m_93674_(buttonWidth);
        this.button1.m_88315_(graphics, mouseX, mouseY, partialTicks);

        this.button2.m_252865_(button2X);
        this.button2.m_253211_(rowTop);
        this.button2.m_93674_(buttonWidth);
        this.button2.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return List.of(this.button1, this.button2);
    }

    @Override
    public List<? extends NarratableEntry> m_142437_() {
        return List.of(this.button1, this.button2);
    }
}

/*
 * Draws a named row with two 100-pixel buttons on its right, each with its own press handler and
 * label source. Labels come from suppliers that are read once when the buttons are built and again
 * on every frame, so a label can track changing state. The String constructor wraps fixed labels
 * in suppliers that always return the same text.
 */
package com.meltanor.gui.entry;

import com.meltanor.gui.list.FPVList;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * Entry with two buttons side by side.
 */
public class DoubleButtonEntry extends FPVEntry {
    private final Button button1;
    private final Button button2;
    private final Supplier<String> label1Supplier;
    private final Supplier<String> label2Supplier;

    public DoubleButtonEntry(FPVList list, String name,
                              Supplier<String> label1, Button.OnPress onPress1,
                              Supplier<String> label2, Button.OnPress onPress2) {
        super(list, name);
        this.label1Supplier = label1;
        this.label2Supplier = label2;

        this.button1 = Button.m_253074_(Component.m_237113_(label1.get()), onPress1).m_252794_(0, 0).m_253046_(100, 20).m_253136_();
        this.button2 = Button.m_253074_(Component.m_237113_(label2.get()), onPress2).m_252794_(0, 0).m_253046_(100, 20).m_253136_();
    }

    public DoubleButtonEntry(FPVList list, String name,
                              String label1, Button.OnPress onPress1,
                              String label2, Button.OnPress onPress2) {
        // Delegates with constant suppliers, so fixed and changing labels share one rendering
        // path.
        this(list, name, () -> label1, onPress1, () -> label2, onPress2);
    }

    @Override
    public void renderPadded(GuiGraphics graphics, Font font, int rowIndex, int rowTop, int rowLeft, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
        font.m_92895_(name);
        // Draw name, vertically centred using the font's line height of 9
        int labelY = rowTop + (rowHeight - 9) / 2;
        graphics.m_280488_(font, this.name, rowLeft, labelY, 0xFFFFFF);

        // Draw buttons on the right
        int buttonWidth = 100;
        int spacing = 12;
        int button2X = rowLeft + rowWidth - buttonWidth;
        // Button2 is flush right and button1 sits 12 pixels to its left: with rowLeft 10 and
        // rowWidth 300, button2X is 210 and button1X is 98, so the buttons span 98 to 198 and 210
        // to 310.
        int button1X = button2X - spacing - buttonWidth;

        // Each supplier is called on every frame, so a label that depends on outside state updates
        // without the entry being rebuilt.
        this.button1.m_93666_(Component.m_237113_(label1Supplier.get()));
        this.button1.m_252865_(button1X);
        this.button1.m_253211_(rowTop);
        this.button1.m_93674_(buttonWidth);
        this.button1.m_88315_(graphics, mouseX, mouseY, partialTicks);

        this.button2.m_93666_(Component.m_237113_(label2Supplier.get()));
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

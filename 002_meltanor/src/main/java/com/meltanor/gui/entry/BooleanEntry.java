/*
 * Shows a named on/off setting as a label on the left and a 50-pixel toggle button on the row's
 * right edge. The value lives outside the entry: valueSupplier is read for the label, and
 * valueSetter receives the inverse on each click. renderPadded reads the supplier again every
 * frame, so changes made elsewhere appear on the next draw.
 */
package com.meltanor.gui.entry;

import com.meltanor.gui.list.FPVList;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

/**
 * Entry with a toggle button for boolean values.
 */
public class BooleanEntry extends FPVEntry {
    private final Button toggleButton;
    private final Supplier<Boolean> valueSupplier;
    private final Consumer<Boolean> valueSetter;

    public BooleanEntry(FPVList list, String name, Supplier<Boolean> valueSupplier, Consumer<Boolean> valueSetter) {
        super(list, name);
        this.valueSupplier = valueSupplier;
        this.valueSetter = valueSetter;

        // The click inverts whatever the supplier returns at that moment, not the label text, so a
        // value changed elsewhere is still toggled correctly.
        this.toggleButton = Button.m_253074_(
            Component.m_237113_(getToggleLabel()),
            btn -> valueSetter.accept(!valueSupplier.get())
        ).m_252794_(0, 0).m_253046_(50, 20).m_253136_();
    }

    private String getToggleLabel() {
        // Unboxing means a null from valueSupplier throws NullPointerException, both at
        // construction and on every frame.
        return valueSupplier.get() ? "ON" : "OFF";
    }

    @Override
    public void renderPadded(GuiGraphics graphics, Font font, int rowIndex, int rowTop, int rowLeft, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
        // Draw name, vertically centred using the font's line height of 9
        int labelY = rowTop + (rowHeight - 9) / 2;
        graphics.m_280488_(font, this.name, rowLeft, labelY, 0xFFFFFF);

        // Draw toggle button on the right
        int buttonWidth = 50;
        // Right-aligns the button: with rowLeft 10 and rowWidth 300 it starts at 260 and ends on
        // the row's right edge at 310.
        int buttonX = rowLeft + rowWidth - buttonWidth;

        // getToggleLabel is called again on each frame, so the button text follows clicks and
        // outside changes without a separate refresh.
        this.toggleButton.m_93666_(Component.m_237113_(getToggleLabel()));
        this.toggleButton.m_252865_(buttonX);
        this.toggleButton.m_253211_(rowTop);
        this.toggleButton.m_93674_(buttonWidth);
        this.toggleButton.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return List.of(this.toggleButton);
    }

    @Override
    public List<? extends NarratableEntry> m_142437_() {
        return List.of(this.toggleButton);
    }
}

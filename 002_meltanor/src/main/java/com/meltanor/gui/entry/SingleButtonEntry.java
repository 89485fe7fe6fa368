/*
 * Fills the whole padded row with one button whose label comes from a supplier and whose press
 * goes to the given OnPress. The name is stored but never drawn. The String constructor wraps a
 * fixed label in a supplier that returns it each time.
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
 * Entry with a single button.
 */
public class SingleButtonEntry extends FPVEntry {
    private final Button button;
    private final Supplier<String> labelSupplier;

    public SingleButtonEntry(FPVList list, String name, Supplier<String> label, Button.OnPress onPress) {
        super(list, name);
        this.labelSupplier = label;
        this.button = Button.m_253074_(Component.m_237113_(label.get()), onPress).m_252794_(0, 0).m_253046_(200, 20).m_253136_();
    }

    public SingleButtonEntry(FPVList list, String name, String label, Button.OnPress onPress) {
        this(list, name, () -> label, onPress);
    }

    @Override
    public void renderPadded(GuiGraphics graphics, Font font, int rowIndex, int rowTop, int rowLeft, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
        // The supplier is read on every frame, so a label that describes changing state updates
        // without the entry being rebuilt.
        this.button.m_93666_(Component.m_237113_(labelSupplier.get()));
        this.button.m_252865_(rowLeft);
        this.button.m_253211_(rowTop);
        // The button takes the full padded width: with rowLeft 10 and rowWidth 300 it spans 10 to
        // 310.
        this.button.m_93674_(rowWidth);
        this.button.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return List.of(this.button);
    }

    @Override
    public List<? extends NarratableEntry> m_142437_() {
        return List.of(this.button);
    }
}

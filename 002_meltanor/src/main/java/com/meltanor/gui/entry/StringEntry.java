/*
 * Shows one named text setting as a label on the left and a 150-pixel-wide EditBox against the
 * entry's right edge. The box is filled once from valueSupplier when the entry is built, and
 * valueSetter is handed to m_94151_ as its callback. The box is repositioned on every render.
 */
package com.meltanor.gui.entry;

import com.meltanor.gui.list.FPVList;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public class StringEntry extends FPVEntry {
    private final EditBox editBox;
    private final Supplier<String> valueSupplier;
    private final Consumer<String> valueSetter;
    private final int maxLength;

    public StringEntry(FPVList pList, String pName, Supplier<String> valueSupplier, Consumer<String> valueSetter, int maxLength) {
        super(pList, pName);
        this.valueSupplier = valueSupplier;
        this.valueSetter = valueSetter;
        this.maxLength = maxLength;
        // The 0,0 position is only a placeholder, since renderPadded moves the box each frame; the
        // width of 150 matches editBoxWidth there.
        this.editBox = new EditBox(pList.parentScreen.getMinecraft().f_91062_, 0, 0, 150, 20, Component.m_237113_(""));
        this.editBox.m_94199_(maxLength);
        this.editBox.m_94144_(valueSupplier.get());
        this.editBox.m_94151_(valueSetter::accept);
    }

    @Override
    public void renderPadded(GuiGraphics context, Font font, int index, int top, int left, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
        // Centres the label vertically for a text height of 9, so an entryHeight of 20 puts it at
        // top + 5.
        context.m_280488_(font, name, left, top + (entryHeight - 9) / 2, 0xFFFFFF);
        int editBoxWidth = 150;
        // Right-aligns the box: with left 10 and entryWidth 300 it starts at x 160.
        int editBoxX = left + entryWidth - editBoxWidth;
        editBox.m_252865_(editBoxX);
        editBox.m_253211_(top);
        editBox.m_93674_(editBoxWidth);
        editBox.m_88315_(context, mouseX, mouseY, tickDelta);
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        // The box is the only element in this list and in the narratable list below.
        return List.of(editBox);
    }

    @Override
    public List<? extends NarratableEntry> m_142437_() {
        return List.of(editBox);
    }
}

/*
 * Edits an integer setting with a text box between minus and plus buttons. Typed text is parsed
 * and passed with minValue and maxValue through Mth.m_14045_ before it reaches valueSetter. Each
 * button reads the current value from valueSupplier, moves it by step, makes the same bounds call,
 * stores the result and writes the number into the box. Because the value lives outside the entry,
 * the buttons start from what the supplier reports, not from the box's text.
 */
package com.meltanor.gui.entry;

import com.meltanor.gui.list.FPVList;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Entry with an editbox and +/- buttons for integer values.
 */
public class IntEntry extends FPVEntry {
    private final EditBox editBox;
    private final Button minusButton;
    private final Button plusButton;
    private final Supplier<Integer> valueSupplier;
    private final Consumer<Integer> valueSetter;
    private final int minValue;
    private final int maxValue;
    /**
     * Amount each button click moves the value; the shorter constructor passes 1.
     */
    private final int step;

    public IntEntry(FPVList list, String name, Supplier<Integer> valueSupplier, Consumer<Integer> valueSetter, int minValue, int maxValue, int step) {
        super(list, name);
        this.valueSupplier = valueSupplier;
        this.valueSetter = valueSetter;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.step = step;

        this.editBox = new EditBox(list.parentScreen.getMinecraft().f_91062_, 0, 0, 50, 20, Component.m_237113_(""));
        // Text is set before onEditBoxChanged is attached, so building the entry does not call
        // valueSetter.
        this.editBox.m_94144_(String.valueOf(valueSupplier.get()));
        this.editBox.m_94151_(this::onEditBoxChanged);

        this.minusButton = Button.m_253074_(
            Component.m_237113_("-"),
            btn -> {
                // current - step is plain int arithmetic, so near Integer.MIN_VALUE it wraps
                // around before the bounds call. With step 5 and a current value of 12, the
                // candidate is 7.
                int newValue = Mth.m_14045_(valueSupplier.get() - step, minValue, maxValue);
                valueSetter.accept(newValue);
                // Writes the new number into the box. If the box reports this change,
                // onEditBoxChanged parses the same number and stores it a second time.
                this.editBox.m_94144_(String.valueOf(newValue));
            }
        ).m_252794_(0, 0).m_253046_(20, 20).m_253136_();

        this.plusButton = Button.m_253074_(
            Component.m_237113_("+"),
            btn -> {
                // The same int arithmetic near Integer.MAX_VALUE wraps to a negative candidate
                // before the bounds call.
                int newValue = Mth.m_14045_(valueSupplier.get() + step, minValue, maxValue);
                valueSetter.accept(newValue);
                this.editBox.m_94144_(String.valueOf(newValue));
            }
        ).m_252794_(0, 0).m_253046_(20, 20).m_253136_();
    }

    public IntEntry(FPVList list, String name, Supplier<Integer> valueSupplier, Consumer<Integer> valueSetter, int minValue, int maxValue) {
        this(list, name, valueSupplier, valueSetter, minValue, maxValue, 1);
    }

    private void onEditBoxChanged(String text) {
        try {
            // Decimals, empty text, and numbers beyond the int range such as "9999999999" throw
            // NumberFormatException and are ignored, so the stored value stays unchanged. The box
            // text is not rewritten after the bounds call.
            int value = Integer.parseInt(text);
            value = Mth.m_14045_(value, minValue, maxValue);
            valueSetter.accept(value);
        } catch (NumberFormatException e) {
            // Invalid input, ignore
        }
    }

    @Override
    public void renderPadded(GuiGraphics graphics, Font font, int rowIndex, int rowTop, int rowLeft, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
        // Draw name, vertically centred using the font's line height of 9
        int labelY = rowTop + (rowHeight - 9) / 2;
        graphics.m_280488_(font, this.name, rowLeft, labelY, 0xFFFFFF);

        // Draw controls on the right
        int buttonSize = 20;
        int editBoxWidth = 50;
        int spacing = 2;
        int plusX = rowLeft + rowWidth - buttonSize;
        int editBoxX = plusX - spacing - editBoxWidth;
        // Laid out right to left with 2-pixel gaps: rowLeft 10 and rowWidth 300 give plusX 290,
        // editBoxX 238 and minusX 216.
        int minusX = editBoxX - spacing - buttonSize;

        // Minus button
        this.minusButton.m_252865_(minusX);
        this.minusButton.m_253211_(rowTop);
        // The buttons keep the 20-pixel size given in the constructor; editBoxWidth is passed only
        // for the edit box.
        this.minusButton.m_88315_(graphics, mouseX, mouseY, partialTicks);

        // EditBox
        this.editBox.m_252865_(editBoxX);
        this.editBox.m_253211_(rowTop);
        this.editBox.m_93674_(editBoxWidth);
        this.editBox.m_88315_(graphics, mouseX, mouseY, partialTicks);

        // Plus button
        this.plusButton.m_252865_(plusX);
        this.plusButton.m_253211_(rowTop);
        this.plusButton.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return List.of(this.minusButton, this.editBox, this.plusButton);
    }

    @Override
    public List<? extends NarratableEntry> m_142437_() {
        return List.of(this.minusButton, this.editBox, this.plusButton);
    }
}

/*
 * Edits a float setting through a slider and a text box that are kept in step. The slider works on
 * a 0–1 fraction of the range minValue..maxValue. The constructor and onEditBoxChanged convert to
 * that fraction, and onSliderChanged converts back. Each change reaches valueSetter and then
 * updates the other control. The two updating flags mark which control is writing into the other,
 * so any change notice that results is ignored instead of being echoed back.
 */
package com.meltanor.gui.entry;

import com.meltanor.gui.list.FPVList;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Entry with a slider and editbox for float values.
 */
public class FloatEntry extends FPVEntry {
    private final FloatSlider slider;
    private final EditBox editBox;
    private final Supplier<Float> valueSupplier;
    private final Consumer<Float> valueSetter;
    private final float minValue;
    private final float maxValue;

    private boolean updatingFromSlider = false;
    private boolean updatingFromEditBox = false;

    public FloatEntry(FPVList list, String name, Supplier<Float> valueSupplier, Consumer<Float> valueSetter, float minValue, float maxValue) {
        super(list, name);
        this.valueSupplier = valueSupplier;
        this.valueSetter = valueSetter;
        this.minValue = minValue;
        this.maxValue = maxValue;

        // The range must be non-empty: equal bounds make this float division give NaN or infinity
        // instead of throwing. With min 0, max 2 and a value of 0.5, normalized is 0.25.
        float normalized = (valueSupplier.get() - minValue) / (maxValue - minValue);
        this.slider = new FloatSlider(0, 0, 100, 20, normalized);

        this.editBox = new EditBox(list.parentScreen.getMinecraft().f_91062_, 0, 0, 50, 20, Component.m_237113_(""));
        this.editBox.m_94144_(String.format(Locale.ROOT, "%.2f", valueSupplier.get()));
        // The initial text is set before onEditBoxChanged is attached, so building the entry does
        // not push the value back through valueSetter.
        this.editBox.m_94151_(this::onEditBoxChanged);
    }

    private void onEditBoxChanged(String text) {
        if (updatingFromSlider) return;
        try {
            // Text still being typed, such as "" or "-", fails to parse and is ignored. The stored
            // value and the slider stay as they were.
            float value = Float.parseFloat(text);
            value = Mth.m_14036_(value, minValue, maxValue);
            valueSetter.accept(value);
            updatingFromEditBox = true;
            slider.m_93611_((value - minValue) / (maxValue - minValue));
            updatingFromEditBox = false;
        } catch (NumberFormatException e) {
            // Invalid input, ignore
        }
    }

    private void onSliderChanged(double normalizedValue) {
        if (updatingFromEditBox) return;
        // Maps the fraction back into the range: with min 0, max 2 and a fraction of 0.25, the
        // value is 0.5 and the box shows "0.50".
        float value = (float)(minValue + normalizedValue * (maxValue - minValue));
        valueSetter.accept(value);
        updatingFromSlider = true;
        // Locale.ROOT keeps a dot as the decimal separator, so Float.parseFloat can read the text
        // back. While the flag is set, a change notice from the box is skipped, so the rounded
        // "0.33" cannot replace an unrounded 0.333 that was just sent to valueSetter.
        editBox.m_94144_(String.format(Locale.ROOT, "%.2f", value));
        updatingFromSlider = false;
    }

    @Override
    public void renderPadded(GuiGraphics graphics, Font font, int rowIndex, int rowTop, int rowLeft, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
        // Draw name, vertically centred using the font's line height of 9
        int labelY = rowTop + (rowHeight - 9) / 2;
        graphics.m_280488_(font, this.name, rowLeft, labelY, 0xFFFFFF);

        // Draw slider and editbox on the right
        int editBoxWidth = 50;
        int sliderWidth = 100;
        int spacing = 4;
        int editBoxX = rowLeft + rowWidth - editBoxWidth;
        // The edit box is flush right with the slider 4 pixels to its left: rowLeft 10 and
        // rowWidth 300 give editBoxX 260 and sliderX 156.
        int sliderX = editBoxX - spacing - sliderWidth;

        // Slider
        this.slider.m_252865_(sliderX);
        this.slider.m_253211_(rowTop);
        this.slider.m_93674_(sliderWidth);
        this.slider.m_88315_(graphics, mouseX, mouseY, partialTicks);

        // EditBox
        this.editBox.m_252865_(editBoxX);
        this.editBox.m_253211_(rowTop);
        this.editBox.m_93674_(editBoxWidth);
        this.editBox.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return List.of(this.slider, this.editBox);
    }

    @Override
    public List<? extends NarratableEntry> m_142437_() {
        return List.of(this.slider, this.editBox);
    }

    private class FloatSlider extends AbstractSliderButton {
        public FloatSlider(int x, int y, int width, int height, double value) {
            super(x, y, width, height, Component.m_237119_(), value);
        }

        /**
         * Called by onEditBoxChanged. It assigns f_93577_ and calls only the empty m_5695_, so
         * nothing is sent back through onSliderChanged.
         */
        public void m_93611_(double value) {
            this.f_93577_ = Mth.m_14008_(value, 0.0, 1.0);
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            // No text for our slider
        }

        @Override
        protected void m_5697_() {
            // Hands f_93577_ to the enclosing entry's onSliderChanged, which maps it into the
            // range and copies it into the edit box.
            FloatEntry.this.onSliderChanged(this.f_93577_);
        }
    }
}

/*
 * Shows a named channel setting with two buttons on the right: one starts picking a new channel
 * and one flips an invert flag. Clicking the channel button sets listening and runs
 * onChannelClick. The owner then calls setChannel with the chosen number, or stopListening to
 * cancel, and until one of those runs the button reads "...". Channel and invert values live
 * outside the entry and are read through the suppliers on every frame.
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
 * Entry for selecting a channel and an invert toggle.
 */
public class ChannelEntry extends FPVEntry {
    private final Button channelButton;
    private final Button invertButton;
    private final Supplier<Integer> channelSupplier;
    private final Consumer<Integer> channelSetter;
    private final Supplier<Boolean> invertSupplier;
    private final Consumer<Boolean> invertSetter;
    private final Runnable onChannelClick;

    /**
     * True from a channel-button click until the next setChannel or stopListening call; only
     * getChannelLabel reads it.
     */
    private boolean listening = false;

    public ChannelEntry(FPVList list, String name,
                        Supplier<Integer> channelSupplier, Consumer<Integer> channelSetter,
                        Supplier<Boolean> invertSupplier, Consumer<Boolean> invertSetter,
                        Runnable onChannelClick) {
        super(list, name);
        this.channelSupplier = channelSupplier;
        this.channelSetter = channelSetter;
        this.invertSupplier = invertSupplier;
        this.invertSetter = invertSetter;
        this.onChannelClick = onChannelClick;

        this.channelButton = Button.m_253074_(
            Component.m_237113_(getChannelLabel()),
            btn -> {
                // With no onChannelClick the button does nothing, so listening never turns on and
                // the label keeps showing the stored channel.
                if (onChannelClick != null) {
                    listening = true;
                    onChannelClick.run();
                }
            }
        ).m_252794_(0, 0).m_253046_(60, 20).m_253136_();

        this.invertButton = Button.m_253074_(
            Component.m_237113_(getInvertLabel()),
            btn -> invertSetter.accept(!invertSupplier.get())
        ).m_252794_(0, 0).m_253046_(60, 20).m_253136_();
    }

    private String getChannelLabel() {
        if (listening) {
            return "...";
        }
        int ch = channelSupplier.get();
        // A channel of 3 shows "CH 3"; any negative value, such as -1, shows "None".
        return ch >= 0 ? "CH " + ch : "None";
    }

    private String getInvertLabel() {
        return invertSupplier.get() ? "Flipped" : "Normal";
    }

    public void setChannel(int channel) {
        // Clears listening even if no click started it, so a channel stored this way shows on the
        // next frame.
        channelSetter.accept(channel);
        listening = false;
    }

    /**
     * Leaves the stored channel untouched, so the label falls back to the value it showed before
     * the click.
     */
    public void stopListening() {
        listening = false;
    }

    @Override
    public void renderPadded(GuiGraphics graphics, Font font, int rowIndex, int rowTop, int rowLeft, int rowWidth, int rowHeight, int mouseX, int mouseY, boolean isMouseOver, float partialTicks) {
        // Draw name, vertically centred using the font's line height of 9
        int labelY = rowTop + (rowHeight - 9) / 2;
        graphics.m_280488_(font, this.name, rowLeft, labelY, 0xFFFFFF);

        // Draw controls on the right
        int buttonWidth = 60;
        int spacing = 4;
        int invertX = rowLeft + rowWidth - buttonWidth;
        // Invert sits flush right and the channel button 4 pixels to its left: with rowLeft 10 and
        // rowWidth 300, invertX is 250 and channelX is 186.
        int channelX = invertX - spacing - buttonWidth;

        // Channel button
        this.channelButton.m_93666_(Component.m_237113_(getChannelLabel()));
        this.channelButton.m_252865_(channelX);
        this.channelButton.m_253211_(rowTop);
        this.channelButton.m_93674_(buttonWidth);
        this.channelButton.m_88315_(graphics, mouseX, mouseY, partialTicks);

        // Invert button
        this.invertButton.m_93666_(Component.m_237113_(getInvertLabel()));
        this.invertButton.m_252865_(invertX);
        this.invertButton.m_253211_(rowTop);
        this.invertButton.m_93674_(buttonWidth);
        this.invertButton.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return List.of(this.channelButton, this.invertButton);
    }

    @Override
    public List<? extends NarratableEntry> m_142437_() {
        return List.of(this.channelButton, this.invertButton);
    }
}

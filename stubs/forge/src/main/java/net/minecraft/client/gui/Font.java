// Stand-in for Minecraft 1.20.1's Font (SRG names): fixed 6-pixel glyphs, so a width is 6 per character; draws nothing.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public static final int GLYPH_WIDTH = 6;
    public final int f_92710_ = 9;

    public int m_92895_(String text) { return text == null ? 0 : text.length() * GLYPH_WIDTH; }
    public int m_92852_(Component text) { return m_92895_(text.getString()); }
}

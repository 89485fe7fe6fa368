// Stand-in for Minecraft 1.20.1's Style (SRG names); colour, bold and font of a text.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.resources.ResourceLocation;

public class Style {
    public static final Style f_131099_ = new Style(null, false, null);
    private final Integer color;
    private final boolean bold;
    private final ResourceLocation font;

    private Style(Integer color, boolean bold, ResourceLocation font) { this.color = color; this.bold = bold; this.font = font; }
    public Style m_178520_(int rgb) { return new Style(rgb, bold, font); }
    public Style m_131150_(ResourceLocation f) { return new Style(color, bold, f); }
    /**
     * Every format but BOLD just sets the colour to its color field; Minecraft applies italic and
     * others, and RESET empties the style.
     */
    public Style m_131157_(ChatFormatting f) { return f == ChatFormatting.BOLD ? new Style(color, true, font) : new Style(f.color, bold, font); }
    public Integer color() { return color; }
    @Override public boolean equals(Object o) { return o instanceof Style s && Objects.equals(s.color, color) && s.bold == bold && Objects.equals(s.font, font); }
    @Override public int hashCode() { return Objects.hash(color, bold, font); }
}

// Stand-in for Minecraft 1.20.1's MutableComponent (SRG names); literal or translatable text with a style.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent m_130948_(Style s) { style = s; return this; }
    public MutableComponent m_130940_(ChatFormatting f) { style = style.m_131157_(f); return this; }
    @Override public Style m_7383_() { return style; }
    public String key() { return key; }

    @Override public String getString() {
        if (key == null) return text;
        String pattern = Language.m_128107_().m_6834_(key);
        Object[] shown = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        // String.format accepts any specifier, whereas Minecraft's translation parser takes only
        // %s, %n$s and %%.
        try { return String.format(pattern, shown); } catch (RuntimeException e) { return pattern; }
    }
    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(c.text, text) && Objects.equals(c.key, key) && Arrays.equals(c.args, args) && c.style.equals(style);
    }
    @Override public int hashCode() { return Objects.hash(text, key, style); }
    @Override public String toString() { return getString(); }
}

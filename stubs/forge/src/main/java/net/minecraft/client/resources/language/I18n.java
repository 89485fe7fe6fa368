// Stand-in for Minecraft 1.20.1's I18n (SRG names): keys resolved by the loaded Language (en_us).
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class I18n {
    public static String m_118938_(String key, Object... args) {
        String pattern = Language.m_128107_().m_6834_(key);
        try {
            return String.format(pattern, args);
        } catch (IllegalArgumentException e) {
            return "Format error: " + pattern;
        }
    }
}

// Stand-in for Minecraft 1.20.1's LanguageManager (SRG names): the selected language code.
package net.minecraft.client.resources.language;

public class LanguageManager {
    private final String f_118967_;

    public LanguageManager(String code) { this.f_118967_ = code; }

    public String m_264236_() { return f_118967_; }
}

// Stand-in for Minecraft 1.20.1's ChatFormatting (SRG names); the formats 002 uses.
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY(0x555555), GRAY(0xAAAAAA), BOLD(null);

    public final Integer color;

    ChatFormatting(Integer color) { this.color = color; }
}

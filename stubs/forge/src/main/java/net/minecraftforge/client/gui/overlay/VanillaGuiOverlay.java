// Stand-in for Forge's VanillaGuiOverlay: the vanilla HUD overlays 002 names, in drawing order.
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    HOTBAR, CROSSHAIR, PLAYER_HEALTH, ARMOR_LEVEL, FOOD_LEVEL, JUMP_BAR, EXPERIENCE_BAR, ITEM_NAME, CHAT_PANEL;

    private final NamedGuiOverlay type = new NamedGuiOverlay(new ResourceLocation("minecraft", name().toLowerCase(Locale.ROOT)));

    public ResourceLocation id() { return type.id(); }

    public NamedGuiOverlay type() { return type; }
}

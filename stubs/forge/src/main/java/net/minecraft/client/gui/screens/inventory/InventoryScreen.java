// Stand-in for Minecraft 1.20.1's InventoryScreen (SRG names): the player's inventory page; draws its background only.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import org.joml.Quaternionf;

public class InventoryScreen extends EffectRenderingInventoryScreen<InventoryMenu> {
    public InventoryScreen(Player player) { super(new InventoryMenu(player.m_150109_(), true, player), player.m_150109_(), Component.m_237115_("container.crafting")); }

    @Override protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280218_(f_97725_, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
    }

    /**
     * Draws nothing; the real method renders the entity.
     */
    public static void m_280432_(GuiGraphics graphics, int x, int y, int scale, Quaternionf pose, Quaternionf cameraOrientation, LivingEntity entity) {}
}

// Stand-in for Minecraft's Screen: an open menu (inventory, chat, pause).
package net.minecraft.client.gui.screens;

public class Screen {
}

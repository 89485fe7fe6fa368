// Stand-in for Minecraft 1.20.1's ItemInHandRenderer: held items draw nothing here.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {}

// Stand-in for Minecraft 1.20.1's LightTexture: the game renderer's lightmap, handed to LevelRenderer.renderLevel; no GL output.
package net.minecraft.client.renderer;

public class LightTexture {}

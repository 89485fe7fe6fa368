// Stand-in for Minecraft 1.20.1's ModelPart: a model part with no cubes; renders nothing.
package net.minecraft.client.model.geom;

public final class ModelPart {}

// Stand-in for Minecraft's LivingEntityRenderState: what a renderer reads of a living entity.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState {
}

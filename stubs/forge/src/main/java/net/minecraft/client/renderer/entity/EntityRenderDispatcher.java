// Stand-in for Minecraft 1.20.1's EntityRenderDispatcher (SRG names): finds each entity's renderer (registered providers,
// or the player renderer) and runs it; keeps the name tags drawn so a run can read them back.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    public final List<String> nameTagsDrawn = new ArrayList<>();
    private final Map<EntityType<?>, EntityRenderer<?>> f_114362_ = new HashMap<>();
    private PlayerRenderer playerRenderer;
    private boolean f_114368_ = true, f_114370_;

    private EntityRendererProvider.Context context() {
        Minecraft mc = Minecraft.m_91087_();
        return new EntityRendererProvider.Context(this, mc.m_91304_());
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        if (entity instanceof AbstractClientPlayer) {
            // Always the wide-armed player renderer, built on first use; the game picks a default
            // or slim renderer by the player's skin model.
            if (playerRenderer == null) playerRenderer = new PlayerRenderer(context(), false);
            return (EntityRenderer<? super T>) playerRenderer;
        }
        return (EntityRenderer<? super T>) f_114362_.computeIfAbsent(entity.m_6095_(), type -> {
            EntityRendererProvider<?> provider = EntityRenderers.f_174031_.get(type);
            return provider == null ? null : provider.m_174009_(context());
        });
    }

    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float rotationYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null) return;
        poseStack.m_85836_();
        poseStack.m_85837_(x, y, z);
        renderer.m_7392_(entity, rotationYaw, partialTicks, poseStack, buffer, packedLight);
        poseStack.m_85849_();
    }

    /**
     * Always full brightness, where the game reads the block and sky light at the entity.
     */
    public <E extends Entity> int m_114394_(E entity, float partialTicks) { return LevelRenderer.FULL_BRIGHT; }
    public double m_114471_(Entity entity) { return Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82557_(entity.m_20182_()); }
    public boolean m_114377_() { return f_114370_; }
    public void m_114473_(boolean renderHitBoxes) { this.f_114370_ = renderHitBoxes; }
}

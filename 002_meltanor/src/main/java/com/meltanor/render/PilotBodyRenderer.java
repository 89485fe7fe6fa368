package com.meltanor.render;

import com.meltanor.entity.PilotBodyEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Renders the pilot body with the owner's skin.
 * Supports both Steve (wide arms) and Alex (slim arms) models.
 */
public class PilotBodyRenderer extends LivingEntityRenderer<PilotBodyEntity, PlayerModel<PilotBodyEntity>> {

    // Normal (wide) model — Steve
    private final PlayerModel<PilotBodyEntity> normalModel;

    // Slim model — Alex
    private final PlayerModel<PilotBodyEntity> slimModel;

    public PilotBodyRenderer(EntityRendererProvider.Context context) {
        // Use PlayerModel with normal by default (will switch based on model type)
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);

        this.normalModel = this.f_115290_;
        // Built once here. The shared model field is switched between the two models on each
        // render call.
        this.slimModel = new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true);

        // Add armor and item layers
        this.m_115326_(new HumanoidArmorLayer<>(
                this,
                new HumanoidArmorModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidArmorModel<>(context.m_174023_(ModelLayers.f_171165_)),
                context.m_266367_()
        ));
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
    }

    /**
     * The client's player-info skin is used first, then the default skin for the owner UUID, then
     * the plain default skin.
     */
    @Override
    public ResourceLocation m_5478_(PilotBodyEntity entity) {
        // Try to get skin from the client's player info if available
        PlayerInfo playerInfo = getPlayerInfo(entity);
        if (playerInfo != null) {
            return playerInfo.m_105337_();
        }

        // Fallback: default skin by UUID
        UUID ownerUUID = entity.getOwnerUUID();
        if (ownerUUID != null) {
            return DefaultPlayerSkin.m_118627_(ownerUUID);
        }

        return DefaultPlayerSkin.m_118626_();
    }

    /**
     * Determine slim model from the client-fetched PlayerInfo (most reliable source).
     */
    private boolean isSlimModelClient(PilotBodyEntity entity) {
        PlayerInfo playerInfo = getPlayerInfo(entity);
        if (playerInfo != null) {
            String modelName = playerInfo.m_105336_();
            // Only the exact string "slim" selects the slim model; any other value gives the wide
            // model.
            return "slim".equals(modelName);
        }
        // Fallback to entity's serialized value
        return entity.isSlimModel();
    }

    /**
     * Get the PlayerInfo for the entity's owner on the client.
     * This provides access to the skin information from the Minecraft client.
     */
    @Nullable
    private static PlayerInfo getPlayerInfo(PilotBodyEntity entity) {
        UUID ownerUUID = entity.getOwnerUUID();
        if (ownerUUID != null) {
            Minecraft mc = Minecraft.m_91087_();
            // Returns null when mc.m_91403_() is null or the owner UUID is missing.
            if (mc.m_91403_() != null) {
                return mc.m_91403_().m_104949_(ownerUUID);
            }
        }
        return null;
    }

    @Override
    public void m_7392_(PilotBodyEntity entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (entity.m_21224_()) {
            return;
        }

        // Use slim or normal model based on entity's recorded model type
        this.f_115290_ = isSlimModelClient(entity) ? slimModel : normalModel;

        // Reset model state to ensure all parts render
        this.f_115290_.f_102610_ = false;  // young
        this.f_115290_.f_102817_ = false;  // crouching
        this.f_115290_.f_102818_ = 0;      // swimAmount

        // Set arm poses based on held items
        setModelProperties(entity, this.f_115290_);
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Set arm poses based on what the entity is holding (like vanilla player rendering)
     */
    private static void setModelProperties(PilotBodyEntity entity, PlayerModel<PilotBodyEntity> model) {
        model.f_102816_ = getArmPose(entity, HumanoidArm.RIGHT);
        model.f_102815_ = getArmPose(entity, HumanoidArm.LEFT);
    }

    private static HumanoidModel.ArmPose getArmPose(PilotBodyEntity entity, HumanoidArm arm) {
        // The arm on the entity's m_5737_() side gets the main-hand stack, and the other arm gets
        // the off-hand stack.
        ItemStack stack = arm == entity.m_5737_() ? entity.m_21205_() : entity.m_21206_();
        if (stack.m_41619_()) {
            return HumanoidModel.ArmPose.EMPTY;
        }
        // Handle crossbow specially
        if (stack.m_41720_() == Items.f_42717_ && CrossbowItem.m_40932_(stack)) {
            return HumanoidModel.ArmPose.CROSSBOW_HOLD;
        }
        return HumanoidModel.ArmPose.ITEM;
    }

    @Override
    protected void m_7546_(PilotBodyEntity entity, PoseStack poseStack, float partialTick) {
        // Player-sized scaling
        float scale = 0.9375F;
        poseStack.m_85841_(scale, scale, scale);
    }

    @Override
    protected boolean m_6512_(PilotBodyEntity entity) {
        // The label step is always attempted; the distance and owner-name checks in m_7649_ decide
        // whether it draws.
        return true;
    }

    /**
     * Render the nametag above the pilot body.
     * The name is always shown but limited to 64 blocks of distance.
     */
    @Override
    protected void m_7649_(PilotBodyEntity entity, Component displayName, PoseStack poseStack,
                                  MultiBufferSource buffer, int packedLight) {
        // Check distance - don't render name tags from too far away (performance)
        double distanceSq = this.f_114476_.m_114471_(entity);
        // The distance is compared against 64 squared (4096), so no square root is needed.
        if (distanceSq > 64.0D * 64.0D) {
            return;
        }

        // Show the owner's name; nothing is rendered without one
        String ownerName = entity.getOwnerName();
        // The displayName passed in is ignored. A null or empty owner name draws no label at all.
        if (ownerName != null && !ownerName.isEmpty()) {
            Component name = net.minecraft.network.chat.Component.m_237113_(ownerName);
            super.m_7649_(entity, name, poseStack, buffer, packedLight);
        }
    }
}

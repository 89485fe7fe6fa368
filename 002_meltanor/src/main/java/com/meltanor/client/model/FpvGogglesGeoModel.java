/*
 * Points GeckoLib at one fixed set of goggle geometry, texture and animation files under the
 * meltanor namespace; every getter ignores its animatable argument, so all goggles share the same
 * resources.
 */
package com.meltanor.client.model;

import com.meltanor.item.FpvGogglesItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model of the FPV goggles as worn (FpvGogglesArmorRenderer).
 */
public class FpvGogglesGeoModel extends GeoModel<FpvGogglesItem> {
    /**
     * Built once as constants, so each render lookup returns the same instances instead of
     * creating new locations.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("meltanor", "geo/fpv_goggles.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("meltanor", "textures/armor/fpv_goggles.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("meltanor", "animations/fpv_goggles.animation.json");

    @Override
    public ResourceLocation getModelResource(FpvGogglesItem animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(FpvGogglesItem animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(FpvGogglesItem animatable) {
        return ANIMATION;
    }
}

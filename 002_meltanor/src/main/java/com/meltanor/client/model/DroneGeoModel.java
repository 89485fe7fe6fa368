/*
 * Points GeckoLib at the drone's geometry, texture and animation files in the meltanor namespace,
 * returning the same three resources for every drone whatever its state.
 */
package com.meltanor.client.model;

import com.meltanor.entity.DroneEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model of the drone entity; its animation file holds animation.drone.idle and
 * animation.drone.fly.
 */
public class DroneGeoModel extends GeoModel<DroneEntity> {
    /**
     * Each location is built once and shared, because none of the three getters looks at the
     * entity passed in.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("meltanor", "geo/drone.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("meltanor", "textures/entity/drone.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("meltanor", "animations/drone.animation.json");

    @Override
    public ResourceLocation getModelResource(DroneEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(DroneEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(DroneEntity animatable) {
        return ANIMATION;
    }
}

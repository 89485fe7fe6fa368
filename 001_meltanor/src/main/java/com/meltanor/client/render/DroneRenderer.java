/*
 * Renders every AbstractDroneEntity with DroneModel, baking the model from the layer location
 * passed by the caller. It returns one fixed texture for every entity. A plain
 * LivingEntityRenderState is used, so no drone-specific data reaches the model.
 */
package com.meltanor.client.render;

import com.meltanor.client.model.DroneModel;
import com.meltanor.entity.AbstractDroneEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;

/**
 * Renderer comune per il drone a croce; layer del modello e texture
 * vengono forniti dal chiamante.
 */
public class DroneRenderer extends MobRenderer<AbstractDroneEntity, LivingEntityRenderState, DroneModel> {

    private final Identifier texture;

    public DroneRenderer(EntityRendererProvider.Context ctx, ModelLayerLocation layer, Identifier texture) {
        // The 0.25f passed to MobRenderer is the shadow radius.
        super(ctx, new DroneModel(ctx.bakeLayer(layer)), 0.25f);
        this.texture = texture;
    }

    @Override
    public LivingEntityRenderState createRenderState() {
        return new LivingEntityRenderState();
    }

    @Override
    public Identifier getTextureLocation(LivingEntityRenderState state) {
        return texture;
    }
}

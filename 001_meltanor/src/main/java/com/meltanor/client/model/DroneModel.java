/*
 * Builds the drone mesh: a flat 8×3×8 body centred on the origin and four thin 5×0.7×5 rotor
 * plates placed diagonally at its corners. The constructor only passes the baked root to
 * EntityModel, and no animation is set up here.
 */
package com.meltanor.client.model;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Modello semplice del drone a croce con 4 eliche.
 */
public class DroneModel extends EntityModel<LivingEntityRenderState> {

    public DroneModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition md = new MeshDefinition();
        PartDefinition root = md.getRoot();
        root.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 0)
                        .addBox(-4f, -1.5f, -4f, 8f, 3f, 8f),
                PartPose.ZERO);
        // One builder is reused for all four rotors, so they all sample the same texture region at
        // (0, 12).
        CubeListBuilder rotor = CubeListBuilder.create().texOffs(0, 12)
                .addBox(-2.5f, -0.35f, -2.5f, 5f, 0.7f, 5f);
        // Offsets of ±5 on X and Z let each rotor (half-width 2.5) overlap the body edge at ±4; at
        // Y -2 it spans -2.35 to -1.65, just clear of the body face at -1.5.
        root.addOrReplaceChild("rotor_front_left", rotor, PartPose.offset(-5f, -2f, -5f));
        root.addOrReplaceChild("rotor_front_right", rotor, PartPose.offset(5f, -2f, -5f));
        root.addOrReplaceChild("rotor_back_left", rotor, PartPose.offset(-5f, -2f, 5f));
        root.addOrReplaceChild("rotor_back_right", rotor, PartPose.offset(5f, -2f, 5f));
        // A 32×32 texture size is declared; the texOffs regions above must fit inside it.
        return LayerDefinition.create(md, 32, 32);
    }
}

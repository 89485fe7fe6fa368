package com.meltanor.client;

import com.meltanor.client.fpv.FPVClient;
import com.meltanor.client.fpv.FPVHud;
import com.meltanor.client.model.DroneModel;
import com.meltanor.client.render.DroneRenderer;
import com.meltanor.client.sound.DroneEngineSoundInstance;
import com.meltanor.entity.AbstractDroneEntity;
import com.meltanor.registry.ModEntities;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.Identifier;

/**
 * Client-side entry point: entity renderers, models, engine sound, FPV control and HUD.
 */
public class MeltaNorClient implements ClientModInitializer {

    /**
     * Both layers use the same mesh builder. They are registered separately so each renderer bakes
     * its own layer.
     */
    public static final ModelLayerLocation KAMIKAZE_DRONE_LAYER = modelLayer("kamikaze_drone");
    public static final ModelLayerLocation PLAYER_DRONE_LAYER = modelLayer("player_drone");

    private static ModelLayerLocation modelLayer(String path) {
        // The layer name "main" under the meltanor namespace must match what each renderer looks
        // up.
        return new ModelLayerLocation(Identifier.fromNamespaceAndPath("meltanor", path), "main");
    }

    @Override
    public void onInitializeClient() {
        ModelLayerRegistry.registerModelLayer(KAMIKAZE_DRONE_LAYER, DroneModel::createBodyLayer);
        ModelLayerRegistry.registerModelLayer(PLAYER_DRONE_LAYER, DroneModel::createBodyLayer);
        EntityRendererRegistry.register(ModEntities.KAMIKAZE_DRONE,
                context -> new DroneRenderer(context, KAMIKAZE_DRONE_LAYER, texture("kamikaze_drone")));
        EntityRendererRegistry.register(ModEntities.PLAYER_DRONE,
                context -> new DroneRenderer(context, PLAYER_DRONE_LAYER, texture("player_drone")));
        // Engine loop for every drone that appears on the client.
        ClientEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            // ENTITY_LOAD fires each time a drone is loaded on the client, for example on
            // re-entering tracking range. One sound instance is queued per load.
            if (entity instanceof AbstractDroneEntity) {
                Minecraft.getInstance().getSoundManager()
                        .queueTickingSound(new DroneEngineSoundInstance(
                                (AbstractDroneEntity) entity));
            }
        });
        // FPV control client: key bindings, packet handling, mouse takeover.
        FPVClient.init();
        // FPV HUD, drawn after the other HUD elements.
        HudElementRegistry.addLast(
                Identifier.fromNamespaceAndPath("meltanor", "fpv_hud"),
                new FPVHud());
    }

    /**
     * Resolves to assets/meltanor/textures/entity/<name>.png, so the texture file name must match
     * the string passed in.
     */
    private static Identifier texture(String name) {
        return Identifier.fromNamespaceAndPath("meltanor", "textures/entity/" + name + ".png");
    }
}

/*
 * Defines the two drone entity types as static fields, each built by a shared helper that keys it
 * under the meltanor namespace, and attaches their default attributes in register(). Both types
 * use the same hitbox, eye height and tracking range. Only the kamikaze type is a MONSTER that is
 * excluded on peaceful difficulty, while the player drone is MISC. register() has to run before
 * drones are created, because it supplies the attribute sets these types are given.
 */
package com.meltanor.registry;

import com.meltanor.MeltaNorMod;
import com.meltanor.entity.AbstractDroneEntity;
import com.meltanor.entity.KamikazeDroneEntity;
import com.meltanor.entity.PlayerDroneEntity;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class ModEntities {

    /**
     * The hitbox is 0.6 wide and 0.3 tall, with the eyes at half that height, and the tracking
     * range of 10 is counted in chunks.
     */
    public static final EntityType<KamikazeDroneEntity> KAMIKAZE_DRONE = register(
            "kamikaze_drone",
            EntityType.Builder.of(KamikazeDroneEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 0.3f)
                    .eyeHeight(0.15f)
                    .clientTrackingRange(10)
                    .notInPeaceful()
    );

    /** Player-controlled FPV drone entity. */
    public static final EntityType<PlayerDroneEntity> PLAYER_DRONE = register(
            "player_drone",
            EntityType.Builder.of(PlayerDroneEntity::new, MobCategory.MISC)
                    .sized(0.6f, 0.3f)
                    .eyeHeight(0.15f)
                    .clientTrackingRange(10)
    );

    private ModEntities() {}

    private static <T extends AbstractDroneEntity> EntityType<T> register(String name,
            EntityType.Builder<T> builder) {
        Identifier id = Identifier.fromNamespaceAndPath("meltanor", name);
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, id);
        // The builder needs the key so the built type carries its own id, and the helper returns
        // what it registers so the static fields and the registry hold the same instance.
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }

    public static void register() {
        // Each type gets its own call to createDroneAttributes rather than sharing a single built
        // result.
        FabricDefaultAttributeRegistry.register(KAMIKAZE_DRONE, AbstractDroneEntity.createDroneAttributes());
        FabricDefaultAttributeRegistry.register(PLAYER_DRONE, AbstractDroneEntity.createDroneAttributes());
        MeltaNorMod.LOGGER.info("Registered meltanor entities");
    }
}

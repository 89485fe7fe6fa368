/*
 * Declares the pilot body and drone entity types in one deferred register; each builder sits
 * inside a supplier, so the types are built only when Forge fires its registry event, and the
 * RegistryObject fields resolve only after that.
 */
package com.meltanor.registry;

import com.meltanor.entity.DroneEntity;
import com.meltanor.entity.PilotBodyEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Реестр сущностей мода.
 */
public class ModEntities {

    /**
     * The register only queues entries; they take effect once it is attached to the mod event bus,
     * giving the ids meltanor:pilot_body and meltanor:drone.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "meltanor");

    /**
     * Сущность "тело пилота".
     * Размер соответствует модели игрока.
     */
    public static final RegistryObject<EntityType<PilotBodyEntity>> PILOT_BODY = ENTITIES.register(
            "pilot_body",
            () -> EntityType.Builder.<PilotBodyEntity>m_20704_(PilotBodyEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f)
                    .m_20702_(64)
                    .m_20712_("pilot_body")
    );

    /**
     * Сущность "дрон".
     */
    public static final RegistryObject<EntityType<DroneEntity>> DRONE = ENTITIES.register(
            "drone",
            () -> EntityType.Builder.<DroneEntity>m_20704_(DroneEntity::new, MobCategory.MISC)
                    .m_20699_(0.85f, 0.55f)
                    .m_20702_(64)
                    .m_20717_(1)
                    .m_20712_("drone")
    );
}

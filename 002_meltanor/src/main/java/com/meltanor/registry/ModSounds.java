/*
 * Registers the mod's sound events in one deferred register under the "meltanor" namespace: an FPV
 * connect sound and four explosion variants, each supplier building a SoundEvent whose location
 * matches its registry name.
 */
package com.meltanor.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Регистрация звуков мода.
 */
public class ModSounds {

    /**
     * Static fields initialise top to bottom, so this must stay above every field that calls
     * register, which reads SOUNDS while the class loads.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(
            ForgeRegistries.SOUND_EVENTS,
            "meltanor"
    );

    /** Звук подключения FPV */
    public static final RegistryObject<SoundEvent> FPV_CONNECT = SOUNDS.register(
            "fpv_connect",
            () -> SoundEvent.m_262824_(
                    new ResourceLocation("meltanor", "fpv_connect")
            )
    );

    /** Explosion heard close by or far off; ExplosionSoundPacket picks variant 0 or 1 of each. */
    public static final RegistryObject<SoundEvent> EXPLOSION_CLOSE_1 = register("explosion_close_1");
    public static final RegistryObject<SoundEvent> EXPLOSION_CLOSE_2 = register("explosion_close_2");
    public static final RegistryObject<SoundEvent> EXPLOSION_DISTANT_1 = register("explosion_distant_1");
    public static final RegistryObject<SoundEvent> EXPLOSION_DISTANT_2 = register("explosion_distant_2");

    /**
     * The name serves as both registry key and sound path, e.g. "explosion_distant_1" gives
     * meltanor:explosion_distant_1.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("meltanor", name)));
    }
}

package com.meltanor.client.audio;

import com.meltanor.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

/**
 * Plays the explosions that ExplosionSoundPacket reports, through the game's sound manager: the
 * close variant near by, the distant one farther off, arriving with the speed of sound, louder with
 * power and muffled indoors.
 */
public final class ExplosionAudioEngine {

    private static final ExplosionAudioEngine INSTANCE = new ExplosionAudioEngine();

    /** Beyond this distance the distant variant plays. */
    static final double CLOSE_RANGE = 48.0;
    /** ShrapnelExplosion sends the packet to players within this range. */
    static final double MAX_RANGE = 150.0;
    /** Speed of sound, 343 m/s, in blocks per tick. */
    static final double SOUND_BLOCKS_PER_TICK = 17.15;

    /** Sounds still travelling, with the ticks left until they arrive. */
    private final Map<SoundInstance, Integer> pending = new LinkedHashMap<>();
    private final List<SoundInstance> playing = new ArrayList<>();
    private boolean initialized = false;

    private ExplosionAudioEngine() {}

    public static ExplosionAudioEngine get() {
        return INSTANCE;
    }

    /** Called at client setup; explosions reported before it are not heard. */
    public void initIfNeeded() {
        initialized = true;
    }

    public void playExplosion(Vec3 center, boolean indoors, byte closeVariant, byte distantVariant, float power) {
        Minecraft mc = Minecraft.m_91087_();
        if (!initialized || mc.f_91074_ == null) return;
        double distance = mc.f_91074_.m_20182_().m_82554_(center);
        RegistryObject<SoundEvent> event = distance < CLOSE_RANGE
                ? (closeVariant == 0 ? ModSounds.EXPLOSION_CLOSE_1 : ModSounds.EXPLOSION_CLOSE_2)
                : (distantVariant == 0 ? ModSounds.EXPLOSION_DISTANT_1 : ModSounds.EXPLOSION_DISTANT_2);
        // Power 4 (a kamikaze drone) is full volume; the sound fades out towards the packet range
        float volume = Mth.m_14036_(power / 4f, 0.25f, 2f) * (float) Math.max(0.05, 1.0 - distance / MAX_RANGE);
        SoundInstance sound = new SimpleSoundInstance(event.get().m_11660_(), SoundSource.BLOCKS,
                indoors ? volume * 0.5f : volume, indoors ? 0.7f : 1.0f, SoundInstance.m_235150_(), false, 0,
                SoundInstance.Attenuation.NONE, center.f_82479_, center.f_82480_, center.f_82481_, false);
        int delay = (int) (distance / SOUND_BLOCKS_PER_TICK);
        if (delay == 0) {
            start(sound);
        } else {
            pending.put(sound, delay);
        }
    }

    public void tick() {
        SoundManager soundManager = Minecraft.m_91087_().m_91106_();
        playing.removeIf(sound -> !soundManager.m_120403_(sound));
        Iterator<Map.Entry<SoundInstance, Integer>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<SoundInstance, Integer> entry = it.next();
            if (entry.getValue() <= 1) {
                it.remove();
                start(entry.getKey());
            } else {
                entry.setValue(entry.getValue() - 1);
            }
        }
    }

    public void onDisconnect() {
        pending.clear();
        playing.forEach(Minecraft.m_91087_().m_91106_()::m_120399_);
        playing.clear();
    }

    private void start(SoundInstance sound) {
        Minecraft.m_91087_().m_91106_().m_120367_(sound);
        playing.add(sound);
    }
}

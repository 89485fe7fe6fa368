package com.meltanor.client.audio;

import com.meltanor.FPVMod;
import com.meltanor.entity.DroneEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * Engine sound of the drones the local player does not fly: a looping sound follows each drone
 * with armed motors in hearing range, its volume and pitch following the synced throttle. The
 * drone flown by the local player has its DroneSoundInstance.
 */
public final class DroneEngineAudioEngine {

    private static final DroneEngineAudioEngine INSTANCE = new DroneEngineAudioEngine();

    /** Drones farther away than this are not heard. */
    static final double HEAR_RANGE = 64.0;

    private final Map<UUID, EngineSound> sounds = new HashMap<>();
    private boolean initialized = false;

    private DroneEngineAudioEngine() {}

    public static DroneEngineAudioEngine get() {
        return INSTANCE;
    }

    /** Called at client setup; no engine is heard before it. */
    public void initIfNeeded() {
        initialized = true;
    }

    public void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (!initialized || mc.f_91073_ == null || mc.f_91074_ == null) return;
        SoundManager soundManager = mc.m_91106_();
        sounds.values().removeIf(sound -> sound.m_7801_() || !soundManager.m_120403_(sound));
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (entity instanceof DroneEntity drone && !sounds.containsKey(drone.m_20148_()) && EngineSound.audible(drone)) {
                EngineSound sound = new EngineSound(drone);
                sounds.put(drone.m_20148_(), sound);
                soundManager.m_120367_(sound);
            }
        }
    }

    public void onDisconnect() {
        sounds.values().forEach(Minecraft.m_91087_().m_91106_()::m_120399_);
        sounds.clear();
    }

    private static final class EngineSound extends AbstractTickableSoundInstance {
        private final DroneEntity drone;

        EngineSound(DroneEntity drone) {
            super(SoundEvents.f_11886_, SoundSource.PLAYERS, SoundInstance.m_235150_());
            this.drone = drone;
            this.f_119578_ = true; // Loop
            this.f_119579_ = 0;
            follow();
        }

        /** Motors armed, in hearing range and not the drone the local player flies. */
        static boolean audible(DroneEntity drone) {
            Minecraft mc = Minecraft.m_91087_();
            return !drone.m_213877_() && drone.areMotorsArmed() && mc.f_91074_ != null
                    && drone.m_20270_(mc.f_91074_) <= HEAR_RANGE
                    && !FPVMod.getActiveDroneId(mc.f_91074_.m_20148_()).map(drone.m_20148_()::equals).orElse(false);
        }

        @Override
        public void m_7788_() {
            if (!audible(drone)) {
                this.m_119609_();
                return;
            }
            follow();
        }

        private void follow() {
            this.f_119575_ = drone.m_20185_();
            this.f_119576_ = drone.m_20186_();
            this.f_119577_ = drone.m_20189_();
            // Same curve as DroneSoundInstance, driven by the throttle synced to all players
            float throttle = drone.getSyncedThrottle();
            this.f_119573_ = 0.15f + throttle * 0.85f;
            this.f_119574_ = 0.7f + throttle * 0.8f;
        }
    }
}

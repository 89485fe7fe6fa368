/*
 * Plays the looping bee sound as a positional engine hum that follows one drone. Each tick copies
 * the drone's position and resets pitch and volume from the sound config: a random flutter while
 * jammed, dive_pitch while a kamikaze is in DIVE, otherwise the base values. The config is reread
 * on every tick, so edits take effect live. The sound stops when the drone dies or is removed, and
 * a silent drone does not play it.
 */
package com.meltanor.client.sound;

import com.meltanor.MeltaNorConfig;
import com.meltanor.entity.AbstractDroneEntity;
import com.meltanor.entity.KamikazeDroneEntity;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Ronzio motori spaziale: loop sull'oggetto drone, pitch differenziato
 * per stato.
 */
public class DroneEngineSoundInstance extends AbstractTickableSoundInstance {

    private final AbstractDroneEntity drone;

    public DroneEngineSoundInstance(AbstractDroneEntity drone) {
        super(SoundEvents.BEE_LOOP, SoundSource.HOSTILE, SoundInstance.createUnseededRandom());
        this.drone = drone;
        this.looping = true;
        this.delay = 0;
        // Linear attenuation makes the volume fall off linearly with distance from the drone.
        this.attenuation = Attenuation.LINEAR;
        MeltaNorConfig.Sound cfg = MeltaNorConfig.INSTANCE.sound;
        this.volume = cfg.engine_volume;
        this.pitch = cfg.engine_pitch;
        // The starting position is set here so the sound begins at the drone before the first tick
        // moves it.
        this.x = drone.getX();
        this.y = drone.getY();
        this.z = drone.getZ();
    }

    @Override
    public void tick() {
        // stop() ends the instance; the return skips updating a sound that is already finished.
        if (!drone.isAlive() || drone.isRemoved()) {
            stop();
            return;
        }
        MeltaNorConfig.Sound cfg = MeltaNorConfig.INSTANCE.sound;
        this.x = drone.getX();
        this.y = drone.getY();
        this.z = drone.getZ();
        if (drone.isJammed()) {
            // Sfarfallio irregolare (motore che cede) sotto jamming.
            this.pitch = 1.4f + drone.getRandom().nextFloat() * 0.6f;
            this.volume = cfg.engine_volume * (0.4f + drone.getRandom().nextFloat() * 0.6f);
        } else if (drone instanceof KamikazeDroneEntity k
                && k.getDroneState() == KamikazeDroneEntity.State.DIVE) {
            // getDroneState() returns null while jammed, but that case is already handled by the
            // first branch.
            this.pitch = cfg.dive_pitch;
            this.volume = cfg.engine_volume;
        } else {
            this.pitch = cfg.engine_pitch;
            this.volume = cfg.engine_volume;
        }
    }

    @Override
    public boolean canPlaySound() {
        return !drone.isSilent();
    }
}

// Stand-in for Minecraft's SoundManager: nothing is heard; the sounds playing are kept, and ticking ones ticked
// until they stop.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        playing.add(sound);
    }

    public void queueTickingSound(AbstractTickableSoundInstance sound) {
        playing.add(sound);
    }

    public void stop() {
        playing.clear();
    }

    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof AbstractTickableSoundInstance ticking && !ticking.isStopped()) {
                ticking.tick();
            }
        }
        playing.removeIf(s -> s instanceof AbstractTickableSoundInstance ticking && ticking.isStopped());
    }
}

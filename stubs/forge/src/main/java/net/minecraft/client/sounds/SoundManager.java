// Stand-in for Minecraft 1.20.1's SoundManager (SRG names): keeps the sounds playing and every sound started, so a run can
// read them back; plays nothing. A tickable sound plays until it stops itself or is stopped, a looping one until stopped,
// and a one-shot one ends at the next sound tick (the mod's sound files are blank placeholders).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final List<SoundInstance> started = new ArrayList<>();

    /** Every sound started since the game began, in order. */
    public List<SoundInstance> started() { return started; }
    public List<SoundInstance> playing() { return playing; }

    public void m_120367_(SoundInstance sound) {
        if (sound.m_7769_() <= 0f && !(sound instanceof TickableSoundInstance)) return;
        if (sound instanceof TickableSoundInstance tickable && tickable.m_7801_()) return;
        playing.add(sound);
        started.add(sound);
    }

    public boolean m_120403_(SoundInstance sound) { return playing.contains(sound); }
    public void m_120399_(SoundInstance sound) { playing.remove(sound); }
    public void m_120407_() { playing.clear(); }

    public void m_120386_(ResourceLocation id, SoundSource source) {
        playing.removeIf(sound -> (id == null || id.equals(sound.m_7904_())) && (source == null || source == sound.m_8070_()));
    }

    /** One client tick of the sound engine: tickable sounds tick; stopped and finished one-shot sounds end. */
    public void m_120389_() {
        for (SoundInstance sound : List.copyOf(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.m_7788_();
                if (tickable.m_7801_()) playing.remove(sound);
            } else if (!sound.m_7775_()) {
                playing.remove(sound);
            }
        }
    }
}

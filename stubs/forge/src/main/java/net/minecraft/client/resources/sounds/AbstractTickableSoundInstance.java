// Stand-in for Minecraft 1.20.1's AbstractTickableSoundInstance (SRG names).
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {
    private boolean f_119605_;

    protected AbstractTickableSoundInstance(SoundEvent event, SoundSource source, RandomSource random) { super(event, source, random); }

    @Override public boolean m_7801_() { return f_119605_; }
    protected final void m_119609_() { this.f_119605_ = true; this.f_119578_ = false; }
}

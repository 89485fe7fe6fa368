// Stand-in for Minecraft's SoundSource: sound volume categories.
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE, PLAYERS, BLOCKS
}

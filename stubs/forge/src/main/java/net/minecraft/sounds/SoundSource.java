// Stand-in for Minecraft 1.20.1's SoundSource (SRG names); the constants used.
package net.minecraft.sounds;

public enum SoundSource { MASTER, BLOCKS, PLAYERS }

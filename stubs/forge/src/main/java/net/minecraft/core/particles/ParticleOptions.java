// Stand-in for Minecraft 1.20.1's ParticleOptions (SRG names); the type of the particles sent.
package net.minecraft.core.particles;

public interface ParticleOptions {}

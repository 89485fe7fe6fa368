// Stand-in for Minecraft 1.20.1's ParticleTypes (SRG names); the particle kinds 002 sends.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType f_123755_ = new SimpleParticleType("large_smoke");
    public static final SimpleParticleType f_123756_ = new SimpleParticleType("lava");
    public static final SimpleParticleType f_123762_ = new SimpleParticleType("smoke");
    public static final SimpleParticleType f_123812_ = new SimpleParticleType("explosion_emitter");
}

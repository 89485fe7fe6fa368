// Stand-in for Minecraft 1.20.1's SimpleParticleType (SRG names); a named particle kind.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    private final String name;

    public SimpleParticleType(String name) { this.name = name; }
    @Override public String toString() { return name; }
}

// Stand-in for Minecraft 1.20.1's Biome (SRG names); only its base temperature.
package net.minecraft.world.level.biome;

public final class Biome {
    private final float temperature;

    public Biome(float temperature) { this.temperature = temperature; }
    public float m_47554_() { return temperature; }
}

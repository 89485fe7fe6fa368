// Stand-in for Minecraft 1.20.1's DamageTypes (SRG names); the damage type keys 002 names.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> f_268441_ = key("starve");
    ResourceKey<DamageType> f_268724_ = key("fell_out_of_world");

    static ResourceKey<DamageType> key(String name) { return ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("damage_type")), new ResourceLocation(name)); }
}

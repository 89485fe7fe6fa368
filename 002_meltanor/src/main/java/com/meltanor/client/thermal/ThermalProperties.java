package com.meltanor.client.thermal;

/**
 * Thermal material of a block, each value 0..1: equilibrium temperature, emissivity, material
 * code (0 normal, 0.25 glass, 0.5 metal, 0.75 water, 1 fire) and thermal mass. The atlas stores
 * them as R, G, B, A.
 */
public record ThermalProperties(float temperature, float emissivity, float materialType, float thermalMass) {}

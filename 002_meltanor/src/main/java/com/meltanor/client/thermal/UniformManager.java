/*
 * Keeps one shared set of thermal shader parameters and refreshes them at different rates.
 * updatePerFrame sets the time-of-day fraction and a frame counter. updatePerTick derives weather
 * values from rain and calls updatePer20Ticks on every 20th tick to refresh the biome temperature.
 * updatePerThermalFrame stores the AGC range and recomputes ambientTemp from whatever biomeTemp
 * and gameTime hold at that moment. pushToShader then copies every value into any shader that
 * declares a uniform of the same name.
 */
package com.meltanor.client.thermal;

import com.mojang.blaze3d.shaders.Uniform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class UniformManager {
    private static final UniformManager INSTANCE = new UniformManager();

    private int thermalOn;
    private float gameTime;
    private float biomeTemp;
    /**
     * weatherMod and agcMax start at 1 and atmosphericAbsorption at its dry value, so a shader
     * pushed before the first update gets these rather than zeros.
     */
    private float weatherMod = 1.0f;
    private float agcMin;
    private float agcMax = 1.0f;
    private float ambientTemp;
    private float atmosphericAbsorption = 0.003f;
    private int frameCount;

    private int tickCounter;

    UniformManager() {}

    public static UniformManager getInstance() {
        return INSTANCE;
    }

    public void updatePerFrame(Level level) {
        if (level == null) return;

        long timeOfDay = level.m_46468_() % 24000;
        // The remainder gives a fraction in [0, 1); for example 6000 maps to 0.25 and 18000 to
        // 0.75.
        gameTime = (float) (timeOfDay / 24000.0);

        frameCount++;
    }

    public void updatePerTick(Level level) {
        if (level == null) return;

        float rainLevel = level.m_46722_(1.0f);
        weatherMod = 1.0f - rainLevel;
        // Absorption grows linearly with rain: 0.003 with no rain, 0.015 at rainLevel 1.
        atmosphericAbsorption = 0.003f * (1.0f + rainLevel * 4.0f);

        tickCounter++;
        // The counter resets on the 20th call, so the biome lookup runs once per 20 ticks rather
        // than every tick.
        if (tickCounter >= 20) {
            tickCounter = 0;
            updatePer20Ticks(level);
        }
    }

    void updatePer20Ticks(Level level) {
        Minecraft mc = Minecraft.m_91087_();
        // When mc.f_91074_ is null the method returns before the lookup, and biomeTemp keeps its
        // previous value.
        if (mc.f_91074_ == null) return;

        BlockPos playerPos = mc.f_91074_.m_20183_();
        Biome biome = level.m_204166_(playerPos).m_203334_();
        float biomeTempRaw = biome.m_47554_();
        // 将原始生物群系温度映射到 0..1
        biomeTemp = Math.max(0.0f, Math.min(1.0f, (biomeTempRaw + 0.5f) / 2.5f));
    }

    /** 更新 AGC 范围并重新计算环境温度 */
    public void updatePerThermalFrame(float agcMinVal, float agcMaxVal) {
        agcMin = agcMinVal;
        agcMax = agcMaxVal;
        ambientTemp = computeAmbientTemp(biomeTemp, gameTime);
    }

    /** 环境温度公式（纯数学可测试） */
    public static float computeAmbientTemp(float biomeTemp, float gameTime) {
        // The cosine peaks at gameTime 0.25 and is negative between 0.5 and 1, so the clamp gives
        // zero for that half. Example: at 0.25, dayFactor is 1 and biomeTemp 0.5 yields 0.075 +
        // 0.08 = 0.155. The result stays within [0, 0.23] when biomeTemp is in [0, 1].
        float dayFactor = Math.max(0.0f, (float) Math.cos((gameTime - 0.25f) * 2.0 * Math.PI));
        return biomeTemp * 0.15f + dayFactor * 0.08f;
    }

    public void setThermalOn(boolean thermalOn) {
        this.thermalOn = thermalOn ? 1 : 0;
    }

    public void pushToShader(ShaderInstance shader) {
        if (shader == null) return;

        // Overload resolution sends thermalOn and frameCount through the int setter and every
        // other value through the float setter.
        setUniformSafe(shader, "thermalOn", thermalOn);
        setUniformSafe(shader, "gameTime", gameTime);
        setUniformSafe(shader, "biomeTemp", biomeTemp);
        setUniformSafe(shader, "weatherMod", weatherMod);
        setUniformSafe(shader, "agcMin", agcMin);
        setUniformSafe(shader, "agcMax", agcMax);
        setUniformSafe(shader, "ambientTemp", ambientTemp);
        setUniformSafe(shader, "atmosphericAbsorption", atmosphericAbsorption);
        setUniformSafe(shader, "frameCount", frameCount);

        // entityTemp is always pushed as the constant 0.92, independent of any stored state.
        setUniformSafe(shader, "entityTemp", 0.92f);
    }

    private static void setUniformSafe(ShaderInstance shader, String name, float value) {
        // A shader that lacks a uniform of this name gets null here and is skipped, so a shader
        // may declare any subset of these uniforms.
        Uniform u = shader.m_173348_(name);
        if (u != null) {
            u.m_5985_(value);
        }
    }

    private static void setUniformSafe(ShaderInstance shader, String name, int value) {
        Uniform u = shader.m_173348_(name);
        if (u != null) {
            u.m_142617_(value);
        }
    }

    public float getGameTime() { return gameTime; }
    public float getBiomeTemp() { return biomeTemp; }
    public float getWeatherMod() { return weatherMod; }
    public float getAgcMin() { return agcMin; }
    public float getAgcMax() { return agcMax; }
    public float getAmbientTemp() { return ambientTemp; }
    public float getAtmosphericAbsorption() { return atmosphericAbsorption; }
    public int getFrameCount() { return frameCount; }
    public int getThermalOn() { return thermalOn; }
}

/*
 * Chooses once how thermal rendering is done, based on which mods are loaded, and answers mode
 * questions for the rest of the thermal code. getMode checks the mod list on its first call and
 * caches the result in static fields. Every helper goes through getMode, so whichever helper is
 * called first triggers that check. forceFallbackMode can later switch the cached mode down to
 * SCREENSPACE_FALLBACK but never switches it back up. The check never picks DISABLED here, yet the
 * fallback tests treat DISABLED the same as SCREENSPACE_FALLBACK.
 */
package com.meltanor.client.thermal;

import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 热成像渲染模式管理器
 * 根据已加载的模组（Oculus/Iris、Embeddium、Sodium/Rubidium）决定热成像的渲染模式。
 */
public class FallbackManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(FallbackManager.class);

    public enum ThermalRenderMode {
        VANILLA_ATLAS,
        EMBEDDIUM_SHADER,
        SCREENSPACE_FALLBACK,
        DISABLED
    }

    /**
     * Becomes true at the end of the first getMode check and is never reset.
     */
    private static boolean checked = false;
    /**
     * This starting value is replaced on the first getMode call.
     */
    private static ThermalRenderMode currentMode = ThermalRenderMode.VANILLA_ATLAS;

    /**
     * Loads the three classes by name without initializing them; if any one is missing, the result
     * is false.
     */
    private static boolean checkEmbeddiumClasses() {
        try {
            // Uses the calling thread's context class loader, so the result depends on which
            // loader that thread carries.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            Class.forName("me.jellysquid.mods.sodium.client.render.chunk.ShaderChunkRenderer", false, cl);
            Class.forName("me.jellysquid.mods.sodium.client.render.chunk.shader.ChunkShaderInterface", false, cl);
            Class.forName("me.jellysquid.mods.sodium.client.gl.shader.ShaderLoader", false, cl);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static ThermalRenderMode getMode() {
        if (!checked) {
            ModList modList = ModList.get();
            // The order of checks sets priority: a shader mod beats Embeddium, and Embeddium beats
            // Sodium/Rubidium. Example: with both oculus and embeddium loaded, the mode becomes
            // SCREENSPACE_FALLBACK.
            if (modList.isLoaded("oculus") || modList.isLoaded("iris")) {
                currentMode = ThermalRenderMode.SCREENSPACE_FALLBACK;
                LOGGER.info("[THERMAL] Oculus/Iris shader mod detected. Thermal Render Mode set to SCREENSPACE_FALLBACK.");
            } else if (modList.isLoaded("embeddium")) {
                // Embeddium counts only when all three Sodium-package classes load; otherwise it
                // drops to the screen-space mode.
                if (checkEmbeddiumClasses()) {
                    currentMode = ThermalRenderMode.EMBEDDIUM_SHADER;
                    LOGGER.info("[THERMAL] Embeddium detected and verified. Thermal Render Mode set to EMBEDDIUM_SHADER.");
                } else {
                    currentMode = ThermalRenderMode.SCREENSPACE_FALLBACK;
                    LOGGER.info("[THERMAL] Embeddium detected, but required classes are missing. Thermal Render Mode set to SCREENSPACE_FALLBACK.");
                }
            } else if (modList.isLoaded("sodium") || modList.isLoaded("rubidium")) {
                currentMode = ThermalRenderMode.SCREENSPACE_FALLBACK;
                LOGGER.info("[THERMAL] Sodium/Rubidium detected. Thermal Render Mode set to SCREENSPACE_FALLBACK.");
            } else {
                currentMode = ThermalRenderMode.VANILLA_ATLAS;
                LOGGER.info("[THERMAL] No chunk renderer modification detected. Thermal Render Mode set to VANILLA_ATLAS.");
            }
            // Set after the mode is assigned, so later calls return the cached mode without
            // reading the mod list again.
            checked = true;
        }
        return currentMode;
    }

    public static boolean isFallbackMode() {
        ThermalRenderMode mode = getMode();
        return mode == ThermalRenderMode.SCREENSPACE_FALLBACK || mode == ThermalRenderMode.DISABLED;
    }

    public static boolean isVanillaAtlasMode() { return getMode() == ThermalRenderMode.VANILLA_ATLAS; }
    public static boolean isEmbeddiumShaderMode() { return getMode() == ThermalRenderMode.EMBEDDIUM_SHADER; }
    public static boolean isScreenSpaceFallbackMode() { return getMode() == ThermalRenderMode.SCREENSPACE_FALLBACK; }
    public static boolean shouldUseVanillaBlockShaderOverrides() { return getMode() == ThermalRenderMode.VANILLA_ATLAS; }
    /**
     * Atlas generation and atlas updates follow the same rule: only the two modes that use chunk
     * shaders.
     */
    public static boolean shouldGenerateThermalAtlas() {
        ThermalRenderMode mode = getMode();
        return mode == ThermalRenderMode.VANILLA_ATLAS || mode == ThermalRenderMode.EMBEDDIUM_SHADER;
    }
    public static boolean shouldUpdateThermalAtlas() {
        ThermalRenderMode mode = getMode();
        return mode == ThermalRenderMode.VANILLA_ATLAS || mode == ThermalRenderMode.EMBEDDIUM_SHADER;
    }
    public static boolean shouldUseShaderInstanceSampler0Override() { return getMode() == ThermalRenderMode.VANILLA_ATLAS; }

    public static void forceFallbackMode(String reason) {
        // Calls getMode first, so forcing before any query still runs the check and then overrides
        // its result. A mode that is already SCREENSPACE_FALLBACK or DISABLED is left alone and
        // nothing is logged.
        if (getMode() != ThermalRenderMode.SCREENSPACE_FALLBACK && getMode() != ThermalRenderMode.DISABLED) {
            currentMode = ThermalRenderMode.SCREENSPACE_FALLBACK;
            LOGGER.error("[THERMAL] Forced Fallback Thermal Mode: {}", reason);
        }
    }
    /**
     * Same behavior as forceFallbackMode under a second name.
     */
    public static void forceScreenSpaceFallback(String reason) { forceFallbackMode(reason); }
}

/*
 * Caps two client distance settings at 6 while FPV is active, only when the embeddium mod is
 * loaded, and puts the earlier values back when FPV ends. apply records the values it finds only
 * on its first call after a restore, so repeated calls during one session keep the player's own
 * values rather than the capped ones. restore does nothing unless apply has run first, and it
 * always clears the saved state.
 */
package com.meltanor.client.compat;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Temporarily limits Embeddium render/simulation distance while FPV is active.
 * Restores the saved distances when FPV exits.
 */
public final class EmbeddiumFpvDistanceLimiter {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmbeddiumFpvDistanceLimiter.class);
    private static final int MAX_FPV_RENDER_DISTANCE = 6;
    private static final int MAX_FPV_SIMULATION_DISTANCE = 6;

    /**
     * -1 means no value is saved; restore writes a saved value back only when it is above zero.
     */
    private static int savedRenderDistance = -1;
    private static int savedSimulationDistance = -1;
    private static boolean active = false;

    private EmbeddiumFpvDistanceLimiter() {}

    public static void apply() {
        if (!ModList.get().isLoaded("embeddium")) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91066_ == null) {
            return;
        }

        int renderDistance = (int) mc.f_91066_.m_231984_().m_231551_();
        int simulationDistance = (int) mc.f_91066_.m_232001_().m_231551_();

        boolean shouldLimitRender = renderDistance > MAX_FPV_RENDER_DISTANCE;
        boolean shouldLimitSimulation = simulationDistance > MAX_FPV_SIMULATION_DISTANCE;
        // The values are saved only on the first call. If apply ran again with render already
        // capped at 6, saving again would make restore put back 6 instead of the player's value.
        if (!active) {
            savedRenderDistance = renderDistance;
            savedSimulationDistance = simulationDistance;
            active = true;
        }

        // Example: with render at 12 and simulation at 5, only render is set to 6. Simulation
        // keeps 5, is still saved, and restore writes the same value back.
        if (shouldLimitRender) {
            mc.f_91066_.m_231984_().m_231514_(MAX_FPV_RENDER_DISTANCE);
        }
        if (shouldLimitSimulation) {
            mc.f_91066_.m_232001_().m_231514_(MAX_FPV_SIMULATION_DISTANCE);
        }

        if (shouldLimitRender || shouldLimitSimulation) {
            mc.f_91066_.m_92169_();
            LOGGER.warn("[FPV] Limited Embeddium FPV distances: render {} -> {}, simulation {} -> {}",
                renderDistance,
                mc.f_91066_.m_231984_().m_231551_(),
                simulationDistance,
                mc.f_91066_.m_232001_().m_231551_());
        }
    }

    public static void restore() {
        if (!active) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91066_ != null) {
            if (savedRenderDistance > 0) {
                mc.f_91066_.m_231984_().m_231514_(savedRenderDistance);
            }
            if (savedSimulationDistance > 0) {
                mc.f_91066_.m_232001_().m_231514_(savedSimulationDistance);
            }
            mc.f_91066_.m_92169_();
            LOGGER.info("[FPV] Restored Embeddium FPV distances: render={}, simulation={}",
                savedRenderDistance,
                savedSimulationDistance);
        }

        // The state is reset even when the client instance is unavailable, so the next apply
        // starts a new session and saves fresh values.
        savedRenderDistance = -1;
        savedSimulationDistance = -1;
        active = false;
    }
}

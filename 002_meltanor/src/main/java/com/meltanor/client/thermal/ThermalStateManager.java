package com.meltanor.client.thermal;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * 管理运行时热状态。
 * 
 * Handles cooling over time:
 * - Stores a transient map of currently "hot" blocks and their temperatures
 * - Objects cool back to their equilibrium temperature over time
 * 
 * This complements the static ThermalRegistry (equilibrium baseline) with
 * dynamic, time-varying thermal state.
 */
@OnlyIn(Dist.CLIENT)
public class ThermalStateManager {

    private static final ThermalStateManager INSTANCE = new ThermalStateManager();

    // ========================================================================
    // Thermal Constants
    // ========================================================================
    
    /** Base fraction per tick by which temperatures approach equilibrium,
     *  scaled by (1 - thermal mass). */
    static final float DECAY_BASE = 0.02f;
    
    /** Minimum temperature delta to count as "active" (below this we stop tracking). */
    static final float EQUILIBRIUM_THRESHOLD = 0.005f;

    private final Map<BlockPos, Float> activeBlocks = new HashMap<>();

    ThermalStateManager() {}

    public static ThermalStateManager getInstance() {
        return INSTANCE;
    }
    
    /**
     * Add heat at a position.
     *
     * @param pos    Block position to heat
     * @param amount Heat amount (additive to current value, result clamped to 0.0-1.0)
     */
    public void addHeat(BlockPos pos, float amount) {
        // An untracked position starts from the default equilibrium, not its own block's value,
        // because no level is available here. tick then moves it toward the block's own value.
        float current = activeBlocks.getOrDefault(pos, getEquilibrium(pos));
        float updated = Math.max(0.0f, Math.min(1.0f, current + amount));
        activeBlocks.put(pos, updated);
    }
    
    /**
     * Tick update: decay toward equilibrium.
     */
    public void tick(Level level) {
        // Entries are removed through the iterator; removing from the map directly inside this
        // loop would throw ConcurrentModificationException.
        Iterator<Map.Entry<BlockPos, Float>> it = activeBlocks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Float> entry = it.next();
            BlockPos pos = entry.getKey();
            float currentTemp = entry.getValue();
            float equilibrium = getEquilibrium(pos, level);
            
            // ── 质量依赖的衰减 ──
            // 低热质方块冷却快；
            // 高热质方块冷却慢。
            float thermalMass = getThermalMass(pos, level);
            // Example: thermal mass 0.5 gives a rate of 0.01. A temperature of 0.8 with
            // equilibrium 0.3 becomes 0.8 + (0.3 - 0.8) * 0.01 = 0.795 after one tick. Mass 1.0
            // gives rate 0, so the value never moves and stays tracked unless it already lies
            // within the threshold.
            float decayRate = DECAY_BASE * (1.0f - thermalMass);
            
            // 向平衡态指数衰减
            float newTemp = currentTemp + (equilibrium - currentTemp) * decayRate;
            
            // Clamp to valid thermal range
            newTemp = Math.max(0.0f, Math.min(1.0f, newTemp));
            
            // Entries within 0.005 of equilibrium are dropped, after which lookups fall back to
            // the equilibrium value.
            if (Math.abs(newTemp - equilibrium) < EQUILIBRIUM_THRESHOLD) {
                // Close enough to equilibrium, stop tracking
                it.remove();
            } else {
                entry.setValue(newTemp);
            }
        }
    }
    
    /**
     * Query the current dynamic temperature at a position.
     * Returns the transient heat value if tracked, otherwise the default equilibrium temperature.
     */
    public float getTemperature(BlockPos pos) {
        // An untracked position reports the default equilibrium, even when its block's registry
        // temperature differs.
        return activeBlocks.getOrDefault(pos, getEquilibrium(pos));
    }
    
    /**
     * Get the number of currently active heat sources.
     */
    public int getActiveCount() {
        return activeBlocks.size();
    }
    
    public void clear() {
        activeBlocks.clear();
    }
    
    // ========================================================================
    // Internal
    // ========================================================================
    
    private float getEquilibrium(BlockPos pos) {
        // pos is ignored; every position gets the default.
        return ThermalRegistry.DEFAULT.temperature();
    }
    
    float getEquilibrium(BlockPos pos, Level level) {
        if (level == null) return ThermalRegistry.DEFAULT.temperature();
        BlockState blockState = level.m_8055_(pos);
        return ThermalRegistry.get(blockState.m_60734_()).temperature();
    }
    
    /**
     * 查询方块的热质量。
     */
    float getThermalMass(BlockPos pos, Level level) {
        if (level == null) return ThermalRegistry.DEFAULT.thermalMass();
        BlockState blockState = level.m_8055_(pos);
        return ThermalRegistry.get(blockState.m_60734_()).thermalMass();
    }
    
    // ========================================================================
    // Package-private Test Seams
    // ========================================================================
    
    /**
     * Run tick logic with specified equilibrium and thermalMass values,
     * bypassing ThermalRegistry lookups.
     */
    void tickWithParams(float equilibrium, float thermalMass) {
        // This must stay in step with tick: same formula, clamp and threshold, with fixed
        // equilibrium and mass for every entry.
        float decayRate = DECAY_BASE * (1.0f - thermalMass);
        Iterator<Map.Entry<BlockPos, Float>> it = activeBlocks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, Float> entry = it.next();
            float currentTemp = entry.getValue();
            float newTemp = currentTemp + (equilibrium - currentTemp) * decayRate;
            newTemp = Math.max(0.0f, Math.min(1.0f, newTemp));
            if (Math.abs(newTemp - equilibrium) < EQUILIBRIUM_THRESHOLD) {
                it.remove();
            } else {
                entry.setValue(newTemp);
            }
        }
    }
    
    /**
     * Set temperature directly at a position. Bypasses addHeat logic.
     */
    void setTemperature(BlockPos pos, float temp) {
        // No clamping is applied, so values outside 0..1 can be stored.
        activeBlocks.put(pos, temp);
    }
    
    /**
     * Get the raw active blocks map.
     */
    Map<BlockPos, Float> getActiveBlocks() {
        // This returns the live map; changes made through it alter the manager's state.
        return activeBlocks;
    }
}

/*
 * Keeps a 32-slot buffer of heat-emitting block positions and intensities for a thermal shader.
 * Each `tick` call rescans a cube around the player every fifth call and moves a gradual scan of
 * loaded chunks forward. It then rebuilds `activeData` from both lists: the nearest single blocks
 * first, then far blocks grouped per chunk. `pushToShader` uploads only the filled slots, as
 * positions relative to the camera, and caches uniform locations per program id.
 * `registerHeatSources` must run before any scan can match, because the block-to-intensity map
 * starts empty.
 */
package com.meltanor.client.thermal;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.opengl.GL20;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects heat sources from the 3D world for the thermal camera shader.
 *
 * Two-tier system feeding a 32-slot shader buffer:
 *
 * NEAR SOURCES (within SCAN_RADIUS blocks):
 *   Scanned directly every NEAR_INTERVAL ticks.
 *   Each gets its own individual slot.
 *
 * FAR SOURCES (loaded chunks beyond SCAN_RADIUS):
 *   Scanned gradually, CHUNKS_PER_TICK chunks per tick.
 *   Clustered per chunk; each slot holds a cluster's average position
 *   and its highest intensity.
 *
 * Slot budget (32 total):
 *   - Up to 24 nearest individual sources (distance-sorted)
 *   - Remaining slots: far clusters (closest-first)
 *
 * Positions are sent to the shader relative to the camera.
 */
@OnlyIn(Dist.CLIENT)
public class HeatSourceCollector {

    private static final Logger LOGGER = LoggerFactory.getLogger(HeatSourceCollector.class);
    /**
     * Created eagerly, so every caller of `getInstance` shares the same scan lists and buffer.
     */
    private static final HeatSourceCollector INSTANCE = new HeatSourceCollector();

    /**
     * Sets the size of the shader array and of `activeData`, which holds 4 floats per slot: x, y,
     * z and intensity.
     */
    public static final int MAX_HEAT_SOURCES = 32;

    // Near scan
    private static final int NEAR_SLOTS = 24;
    /**
     * Half-width of the near cube in blocks. On X and Z this gives 61 blocks per side, and the
     * height is clamped to the level's build limits.
     */
    static final int SCAN_RADIUS = 30;
    /**
     * The counter reaches this value on the fifth counted tick, which triggers one near scan and
     * resets the counter to 0.
     */
    private static final int NEAR_INTERVAL = 5;

    // Far scan
    private static final int CHUNKS_PER_TICK = 12;

    // ── Active buffer ──

    private final float[] activeData = new float[MAX_HEAT_SOURCES * 4];
    /**
     * Number of filled slots, from 0 to 32. `pushToShader` sends this count and reads only this
     * many slots.
     */
    private int activeCount = 0;

    // ── Near tier ──

    private final List<SourceEntry> nearSources = new ArrayList<>();
    /**
     * Advances only on ticks that pass the null checks in `tick`, so near-scan timing pauses while
     * there is no level or player.
     */
    private int nearTickCounter = 0;

    // ── Far tier ──

    private final List<SourceEntry> farSources = new ArrayList<>();
    /**
     * Collects results of the cycle in progress, while `farSources` keeps the last finished cycle,
     * so the rebuild never clusters a half-scanned set.
     */
    private final List<SourceEntry> farPending = new ArrayList<>();
    /**
     * Holds packed chunk keys already scanned in this cycle, so a chunk that reaches the queue
     * twice is scanned only once.
     */
    private final Set<Long> farScannedChunks = new HashSet<>();
    private final ArrayDeque<ChunkPos> farScanQueue = new ArrayDeque<>();
    /**
     * Set to false at the end of a cycle, which makes the next call to `tickFarScan` rebuild the
     * queue from scratch.
     */
    private boolean farScanning = false;

    // ── Heat source registry ──

    private static final Map<Block, Float> HEAT_SOURCE_BLOCKS = new IdentityHashMap<>();

    // ═══════════════════════════════════════════════════════════════
    // LIFECYCLE
    // ═══════════════════════════════════════════════════════════════

    private HeatSourceCollector() {}

    public static HeatSourceCollector getInstance() { return INSTANCE; }

    /**
     * Clears the map first, so repeated calls replace the entries rather than pile them up. It
     * registers 18 blocks with intensities from 0.35 to 1.0. Keys use identity comparison.
     */
    public static void registerHeatSources() {
        HEAT_SOURCE_BLOCKS.clear();
        addSource(Blocks.f_49991_, 1.0f);
        addSource(Blocks.f_50083_, 0.95f);
        addSource(Blocks.f_50084_, 0.82f);
        addSource(Blocks.f_50450_, 0.88f);
        addSource(Blocks.f_50683_, 0.90f);
        addSource(Blocks.f_50684_, 0.82f);
        addSource(Blocks.f_50094_, 0.78f);
        addSource(Blocks.f_50620_, 0.78f);
        addSource(Blocks.f_50619_, 0.78f);
        addSource(Blocks.f_50081_, 0.90f);
        addSource(Blocks.f_50082_, 0.90f);
        addSource(Blocks.f_50681_, 0.90f);
        addSource(Blocks.f_50139_, 0.82f);
        addSource(Blocks.f_50140_, 0.82f);
        addSource(Blocks.f_50682_, 0.82f);
        addSource(Blocks.f_50141_, 0.40f);
        addSource(Blocks.f_50701_, 0.35f);
        addSource(Blocks.f_50386_, 0.35f);
    }

    private static void addSource(Block block, float intensity) {
        HEAT_SOURCE_BLOCKS.put(block, intensity);
    }

    public static boolean isHeatSource(Block block) {
        return HEAT_SOURCE_BLOCKS.containsKey(block);
    }

    // ═══════════════════════════════════════════════════════════════
    // TICK
    // ═══════════════════════════════════════════════════════════════

    public void tick(Level level) {
        // Returning before the counter update means a missing level or player neither scans nor
        // advances either tier.
        if (level == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // ── Near scan (every N ticks) ──
        nearTickCounter++;
        if (nearTickCounter >= NEAR_INTERVAL) {
            nearTickCounter = 0;
            // Passes the player's block position, which is the centre of the near cube.
            scanNear(level, mc.f_91074_.m_20183_());
        }

        // ── Far scan (gradual, every tick) ──
        if (level instanceof ClientLevel clientLevel) {
            // Only a `ClientLevel` has the chunk source the far scan reads. For any other `Level`,
            // `farSources` keeps its previous cycle.
            tickFarScan(clientLevel);
        }

        // ── Rebuild active buffer ──
        rebuildActiveBuffer(mc);
    }

    // ═══════════════════════════════════════════════════════════════
    // NEAR SCAN (within SCAN_RADIUS, full 3D)
    // ═══════════════════════════════════════════════════════════════

    private void scanNear(Level level, BlockPos camPos) {
        // The near list is replaced whole on each scan, so blocks that are gone drop out within 5
        // ticks.
        nearSources.clear();

        int minX = camPos.m_123341_() - SCAN_RADIUS;
        int maxX = camPos.m_123341_() + SCAN_RADIUS;
        // Y is clamped to the level's height range. For example, a player at y=70 scans from y=40
        // to y=100 unless the level ends sooner.
        int minY = Math.max(level.m_141937_(), camPos.m_123342_() - SCAN_RADIUS);
        int maxY = Math.min(level.m_151558_(), camPos.m_123342_() + SCAN_RADIUS);
        int minZ = camPos.m_123343_() - SCAN_RADIUS;
        int maxZ = camPos.m_123343_() + SCAN_RADIUS;

        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // At most 61 × 61 × 61 = 226,981 block lookups are made per near scan.
                for (int y = minY; y <= maxY; y++) {
                    mutable.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(mutable);
                    Float intensity = HEAT_SOURCE_BLOCKS.get(state.m_60734_());
                    if (intensity != null) {
                        // Adding 0.5 places the source at the centre of the block.
                        nearSources.add(new SourceEntry(
                                x + 0.5f, y + 0.5f, z + 0.5f, intensity));
                    }
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // FAR SCAN (beyond SCAN_RADIUS, chunk-by-chunk, section-optimized)
    // ═══════════════════════════════════════════════════════════════

    private void tickFarScan(ClientLevel clientLevel) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        // Start a new scan cycle if needed
        if (!farScanning) {
            // Starts a fresh cycle by emptying the pending results, the scanned-key set and the
            // queue before refilling the queue.
            farPending.clear();
            farScannedChunks.clear();
            farScanQueue.clear();
            farScanning = true;

            // An arithmetic shift by 4 is floor division by 16, which holds for negatives too:
            // block x = -1 gives chunk -1, not 0.
            int pcx = mc.f_91074_.m_20183_().m_123341_() >> 4;
            int pcz = mc.f_91074_.m_20183_().m_123343_() >> 4;
            int renderDist = mc.f_91066_.m_231984_().m_231551_();

            // Queue every loaded chunk within render distance
            for (int dx = -renderDist; dx <= renderDist; dx++) {
                for (int dz = -renderDist; dz <= renderDist; dz++) {
                    int cx = pcx + dx;
                    int cz = pcz + dz;
                    // Every loaded chunk is queued, including the player's and adjacent ones, as
                    // they can hold blocks outside the near cube. Blocks inside the near cube are
                    // skipped while scanning. With a render distance of 12 this queues up to
                    // 25 × 25 = 625 chunks.
                    if (clientLevel.m_7232_(cx, cz)) {
                        farScanQueue.add(new ChunkPos(cx, cz));
                    }
                }
            }
        }

        // Process a few chunks per tick
        int processed = 0;
        // At 12 chunks per tick, 625 chunks take 53 ticks. A new cycle starts on the tick after
        // the previous one ends.
        while (!farScanQueue.isEmpty() && processed < CHUNKS_PER_TICK) {
            // A duplicate found here is skipped before `processed` is incremented, so it does not
            // use up one of the 12 chunk scans this tick.
            ChunkPos cp = farScanQueue.poll();
            long key = cp.m_45588_();
            if (farScannedChunks.contains(key)) continue;
            farScannedChunks.add(key);

            scanChunkIntoList(clientLevel, cp, farPending);
            processed++;
        }

        // Scan cycle complete — swap buffers
        if (farScanQueue.isEmpty() && farScanning) {
            // When no chunk is loaded, the queue is empty on the first tick, so `farSources`
            // becomes empty right away.
            farScanning = false;
            farSources.clear();
            farSources.addAll(farPending);
        }
    }

    /**
     * Scans a single chunk section by section, skipping sections that
     * contain only air.
     */
    private void scanChunkIntoList(ClientLevel level, ChunkPos cp, List<SourceEntry> dest) {
        // A null chunk is skipped, and it still counts toward this tick's 12.
        LevelChunk chunk = level.m_7726_().m_62227_(cp.f_45578_, cp.f_45579_, false);
        if (chunk == null) return;

        LevelChunkSection[] sections = chunk.m_7103_();
        int minY = level.m_141937_();
        // The exclusion centre is read at scan time, so it follows the player's current position.
        // That position may differ from the one the last near scan used.
        BlockPos center = Minecraft.m_91087_().f_91074_.m_20183_();

        for (int sIdx = 0; sIdx < sections.length; sIdx++) {
            LevelChunkSection section = sections[sIdx];
            if (section == null || section.m_188008_()) continue;

            // Section index maps to its base height. For example, with a minimum Y of -64, section
            // 5 starts at -64 + 5 × 16 = 16.
            int sectionY = minY + sIdx * 16;

            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    for (int y = 0; y < 16; y++) {
                        BlockState state = section.m_62982_(x, y, z);
                        Float intensity = HEAT_SOURCE_BLOCKS.get(state.m_60734_());
                        // Uses the same cube test as `scanNear`'s bounds, so blocks near the
                        // player go only into the near tier and are not also counted in a far
                        // cluster.
                        if (intensity != null && !insideNearCube(center,
                                cp.f_45578_ * 16 + x, sectionY + y, cp.f_45579_ * 16 + z)) {
                            dest.add(new SourceEntry(
                                    cp.f_45578_ * 16 + x + 0.5f,
                                    sectionY + y + 0.5f,
                                    cp.f_45579_ * 16 + z + 0.5f,
                                    intensity));
                        }
                    }
                }
            }
        }
    }

    /**
     * Inclusive per-axis test: an offset of 30 on every axis is inside, while 31 on any one axis
     * is outside.
     */
    private static boolean insideNearCube(BlockPos center, int x, int y, int z) {
        return Math.abs(x - center.m_123341_()) <= SCAN_RADIUS
                && Math.abs(y - center.m_123342_()) <= SCAN_RADIUS
                && Math.abs(z - center.m_123343_()) <= SCAN_RADIUS;
    }

    // ═══════════════════════════════════════════════════════════════
    // ACTIVE BUFFER
    // ═══════════════════════════════════════════════════════════════

    private void rebuildActiveBuffer(Minecraft mc) {
        // Resetting only the count is enough, because `pushToShader` reads no slot at or beyond
        // `activeCount`.
        if (mc.f_91074_ == null) { activeCount = 0; return; }

        double camX = mc.f_91074_.m_20185_();
        double camY = mc.f_91074_.m_20186_();
        double camZ = mc.f_91074_.m_20189_();

        // Sort near sources by distance to camera
        nearSources.sort(Comparator.comparingDouble(
                (SourceEntry s) -> {
                    // Squared distance gives the same order as true distance without a square
                    // root.
                    double dx = s.x - camX, dy = s.y - camY, dz = s.z - camZ;
                    return dx * dx + dy * dy + dz * dz;
                }));

        // Cluster far sources by chunk, then sort clusters by distance
        Map<Long, FarCluster> clusters = new HashMap<>();
        for (SourceEntry src : farSources) {
            // Floor before the cast matters for negatives: x = -0.5 floors to -1 and goes to chunk
            // -1, while a plain cast would give 0 and chunk 0.
            int cx = (int) Math.floor(src.x) >> 4;
            int cz = (int) Math.floor(src.z) >> 4;
            long key = ChunkPos.m_45589_(cx, cz);
            clusters.computeIfAbsent(key, k -> new FarCluster()).add(src);
        }

        // Clusters are rebuilt every tick from `farSources`, so their order follows the player
        // even while a far cycle is still running.
        List<FarCluster> sortedClusters = new ArrayList<>(clusters.values());
        sortedClusters.sort(Comparator.comparingDouble(
                cluster -> {
                    double dx = cluster.avgX() - camX, dy = cluster.avgY() - camY, dz = cluster.avgZ() - camZ;
                    return dx * dx + dy * dy + dz * dz;
                }));

        // ── Build active buffer ──
        int slot = 0;

        // Near sources: individual slots (closest first)
        int nearCount = Math.min(nearSources.size(), NEAR_SLOTS);
        // Capping near entries at 24 leaves at least 8 slots for far clusters. For example, 10
        // near blocks and 40 clusters give 10 single slots plus the 22 closest clusters.
        for (int i = 0; i < nearCount && slot < MAX_HEAT_SOURCES; i++) {
            SourceEntry s = nearSources.get(i);
            writeSlot(slot++, s.x, s.y, s.z, s.intensity);
        }

        // Far clusters: fill remaining slots (closest first)
        for (FarCluster c : sortedClusters) {
            if (slot >= MAX_HEAT_SOURCES) break;
            // A cluster slot holds the mean position of its blocks and the highest intensity among
            // them.
            writeSlot(slot++, (float) c.avgX(), (float) c.avgY(), (float) c.avgZ(), c.maxIntensity);
        }

        // Zero remaining slots
        for (int i = slot * 4; i < activeData.length; i++) {
            activeData[i] = 0.0f;
        }

        activeCount = slot;
    }

    /**
     * Slot n occupies `activeData[4n]` to `activeData[4n+3]`, in the order x, y, z, intensity.
     */
    private void writeSlot(int slot, float x, float y, float z, float intensity) {
        int base = slot * 4;
        activeData[base] = x;
        activeData[base + 1] = y;
        activeData[base + 2] = z;
        activeData[base + 3] = intensity;
    }

    // ═══════════════════════════════════════════════════════════════
    // SHADER PUSH (camera-relative)
    // ═══════════════════════════════════════════════════════════════

    public void pushToShader(int programId) {
        // Nothing is sent, not even the count uniform, for a program id of 0 or less. An empty
        // buffer still sends a count of 0.
        if (programId <= 0) return;

        // Returns null when the program has no `heatSourceCount` uniform, and then nothing is
        // sent.
        int[] locs = getCachedLocations(programId);
        if (locs == null) return;

        Minecraft mc = Minecraft.m_91087_();
        double camX = 0, camY = 0, camZ = 0;
        // Without a camera the offsets stay 0, so world positions are sent unchanged.
        if (mc.f_91063_ != null && mc.f_91063_.m_109153_() != null) {
            Vec3 camPos = mc.f_91063_.m_109153_().m_90583_();
            camX = camPos.f_82479_;
            camY = camPos.f_82480_;
            camZ = camPos.f_82481_;
        }

        if (locs[0] >= 0) GL20.glUniform1i(locs[0], activeCount);

        for (int i = 0; i < activeCount; i++) {
            // A location of -1, meaning the program does not declare that element, is skipped
            // while later slots are still sent.
            if (locs[i + 1] >= 0) {
                int base = i * 4;
                // The subtraction runs in double before the cast, so the shader receives small
                // offsets from the camera and not large world coordinates in float.
                GL20.glUniform4f(locs[i + 1],
                        (float)(activeData[base] - camX),
                        (float)(activeData[base + 1] - camY),
                        (float)(activeData[base + 2] - camZ),
                        activeData[base + 3]);
            }
        }
    }

    /**
     * Entries are keyed by program id and stay until `clearLocationCache` runs. A recreated
     * program with a reused id would otherwise get old locations.
     */
    private final Map<Integer, int[]> locationCache = new HashMap<>();

    private int[] getCachedLocations(int programId) {
        int[] cached = locationCache.get(programId);
        if (cached != null) return cached;

        int countLoc = GL20.glGetUniformLocation(programId, "heatSourceCount");
        if (countLoc < 0) { locationCache.put(programId, null); return null; }

        // Index 0 holds the count location, and indices 1 to 32 hold the locations of
        // `heatSources[0]` to `heatSources[31]`.
        int[] locs = new int[MAX_HEAT_SOURCES + 1];
        locs[0] = countLoc;
        for (int i = 0; i < MAX_HEAT_SOURCES; i++) {
            locs[i + 1] = GL20.glGetUniformLocation(programId, "heatSources[" + i + "]");
        }
        locationCache.put(programId, locs);
        return locs;
    }

    public void clearLocationCache() { locationCache.clear(); }
    public int getHeatSourceCount() { return activeCount; }

    // ═══════════════════════════════════════════════════════════════
    // DATA TYPES
    // ═══════════════════════════════════════════════════════════════

    private record SourceEntry(float x, float y, float z, float intensity) {}

    /**
     * Accumulates one chunk's far sources, keeping sums for the mean position and the largest
     * intensity.
     */
    private static class FarCluster {
        double sumX, sumY, sumZ;
        float maxIntensity;
        int count;
        void add(SourceEntry s) {
            sumX += s.x; sumY += s.y; sumZ += s.z;
            // `maxIntensity` starts at 0 and every registered intensity is positive, so the first
            // `add` sets it.
            maxIntensity = Math.max(maxIntensity, s.intensity);
            count++;
        }
        /**
         * The zero guard avoids dividing by zero, although clusters are only created through
         * `add`.
         */
        double avgX() { return count > 0 ? sumX / count : 0; }
        double avgY() { return count > 0 ? sumY / count : 0; }
        double avgZ() { return count > 0 ? sumZ / count : 0; }
    }
}

/*
 * Holds every drone setting in static fields, read from and written back to a JSON file with
 * comments under the Forge config directory. load() strips the // comments, parses the JSON,
 * clamps each numeric value into its range, may rescale distances from simpleRange, and then calls
 * save() to rebuild the file in a fixed layout with comments translated from the bundled lang
 * files. Each client setter and setMinecraftLanguage also call save(), so each change reaches
 * disk. When applyServerConfig pushes server values, the user's own values are kept in
 * localValues, and save() swaps them in only while it writes. load() clears that snapshot, so the
 * fields then hold the file's values again.
 */
package com.meltanor;

import com.meltanor.video.VideoResolution;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * File-based configuration for all FPV Drone settings.
 * Both signal/physics settings and client settings (camera, input, video)
 * live in config/meltanor/meltanor.json.
 */
public class FpvConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(FpvConfig.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Joined by getConfigDir() and load()/save() into <Forge config dir>/meltanor/meltanor.json.
     */
    private static final String CONFIG_DIR = "meltanor";
    private static final String CONFIG_FILE = "meltanor.json";

    // ── Game / Server settings ──
    private static int simpleRange = 0;
    /**
     * Reference values that applySimpleRange scales from. They equal the defaults of maxRange,
     * freezeStartDistance, groundProximityDistanceStart and groundProximityHeightThreshold, so
     * simpleRange=350 gives a scale of 1.0 and reproduces those defaults exactly.
     */
    private static final int BASE_MAX_RANGE = 350;
    private static final int BASE_FREEZE_START = 100;
    private static final int BASE_GROUND_PROX_DIST = 30;
    private static final int BASE_GROUND_PROX_HEIGHT = 15;

    /**
     * These defaults hold until load() reads the file, and they stay for any key the file omits.
     * load() clamps values read from the file, but applyServerConfig assigns server values as
     * sent.
     */
    private static int maxRange = 350;
    private static int freezeStartDistance = 100;
    private static float obstaclePenaltyMultiplier = 1.0f;
    private static float groundProximityPenaltyMax = 35.0f;
    private static int groundProximityDistanceStart = 30;
    private static int groundProximityHeightThreshold = 15;
    private static float heightBonusPerBlock = 0.1f;
    private static int heightBaseline = 64;
    private static float signalSmoothing = 0.15f;
    private static int zeroSignalFramesForDisconnect = 30;
    private static float freezeIntensity = 5.0f;
    private static float failsafeDescentRate = 0.5f;
    private static float failsafeHorizontalDamping = 0.95f;
    /**
     * Also set by load() from the legacy explosionBreaksBlocks boolean, where true becomes 1.0 and
     * false becomes 0.0.
     */
    private static float explosionBlockPower = 0.0f;
    private static float explosionBlastRadius = 10.0f;
    private static float explosionBlastDamage = 40.0f;
    private static float explosionKillZone = 2.0f;
    private static boolean explosionOpensDoors = true;
    private static float kamikazeExplosionPower = 4.0f;
    private static int shrapnelCount = 128;
    private static boolean droneCollisionDamage = true;
    /**
     * Not in captureValues or applyServerConfig, so server values never replace it and it always
     * keeps the locally loaded value.
     */
    private static int droneObserverRange = 500;
    // Local values held while server values are in use, so save() keeps writing the user's own settings
    private static Object[] localValues = null;

    // ── Client settings (ignored on dedicated servers) ──
    private static float defaultAngle = 25.0f;
    /**
     * Client fields are read from the file without clamping. They are outside the server snapshot,
     * so save() writes their current values even while server values are active.
     */
    private static float fov = 120.0f;
    private static boolean forceKbm = false;
    private static boolean stickOverlay = false;
    /**
     * RES_25 is also the fallback when setVideoResolution receives null.
     */
    private static VideoResolution videoResolution = VideoResolution.RES_25;

    // Language used for the comments written into the config file
    private static String minecraftLanguage = null;
    /**
     * Ignores null and unchanged codes. The code is stored lowercased with the root locale so the
     * lang resource path built from it does not depend on the system locale. A change calls save()
     * so the file's comments are rewritten in the new language.
     */
    public static void setMinecraftLanguage(String langCode) {
        if (langCode != null && !langCode.equals(minecraftLanguage)) {
            minecraftLanguage = langCode.toLowerCase(java.util.Locale.ROOT);
            save();
        }
    }

    /**
     * All members are static, so the class is never instantiated.
     */
    private FpvConfig() {}

    /**
     * Getters return whatever the fields currently hold, which are the server's values after
     * applyServerConfig until the next load().
     */
    public static int getMaxRange() { return maxRange; }
    public static int getFreezeStartDistance() { return freezeStartDistance; }
    public static float getObstaclePenaltyMultiplier() { return obstaclePenaltyMultiplier; }
    public static float getGroundProximityPenaltyMax() { return groundProximityPenaltyMax; }
    public static int getGroundProximityDistanceStart() { return groundProximityDistanceStart; }
    public static int getGroundProximityHeightThreshold() { return groundProximityHeightThreshold; }
    public static float getHeightBonusPerBlock() { return heightBonusPerBlock; }
    public static int getHeightBaseline() { return heightBaseline; }
    public static float getSignalSmoothing() { return signalSmoothing; }
    public static int getZeroSignalFramesForDisconnect() { return zeroSignalFramesForDisconnect; }
    public static float getFreezeIntensity() { return freezeIntensity; }
    public static float getFailsafeDescentRate() { return failsafeDescentRate; }
    public static float getFailsafeHorizontalDamping() { return failsafeHorizontalDamping; }
    public static float getExplosionBlockPower() { return explosionBlockPower; }
    public static float getExplosionBlastRadius() { return explosionBlastRadius; }
    public static float getExplosionBlastDamage() { return explosionBlastDamage; }
    public static float getExplosionKillZone() { return explosionKillZone; }
    public static boolean getExplosionOpensDoors() { return explosionOpensDoors; }
    public static float getKamikazeExplosionPower() { return kamikazeExplosionPower; }
    public static int getShrapnelCount() { return shrapnelCount; }
    public static boolean getDroneCollisionDamage() { return droneCollisionDamage; }
    public static int getDroneObserverRange() { return droneObserverRange; }
    public static float getDefaultAngle() { return defaultAngle; }
    /**
     * Each client setter stores the value as given, without the ranges load() enforces, and
     * rewrites the whole file at once.
     */
    public static void setDefaultAngle(float angle) { defaultAngle = angle; save(); }
    public static float getFov() { return fov; }
    public static void setFov(float value) { fov = value; save(); }
    public static boolean isForceKbm() { return forceKbm; }
    public static void setForceKbm(boolean value) { forceKbm = value; save(); }
    public static boolean isStickOverlay() { return stickOverlay; }
    public static void setStickOverlay(boolean value) { stickOverlay = value; save(); }
    public static VideoResolution getVideoResolution() { return videoResolution; }
    /**
     * A null resolution falls back to RES_25 so save() can always call name() on it.
     */
    public static void setVideoResolution(VideoResolution res) { videoResolution = res != null ? res : VideoResolution.RES_25; save(); }

    /**
     * FMLPaths.CONFIGDIR is Forge's config folder, and the settings live in a subfolder of it.
     */
    private static Path getConfigDir() {
        return FMLPaths.CONFIGDIR.get().resolve(CONFIG_DIR);
    }

    /**
     * Reads config/meltanor/meltanor.json into the static fields, and writes defaults when the
     * file is absent. Keys that are missing keep their current values. Any exception, such as
     * malformed JSON or a value of the wrong type, stops the load. Fields assigned before the
     * failure keep their new values, simpleRange is not applied, and the file is not rewritten.
     */
    public static void load() {
        // Drops any stored local snapshot, so save() at the end writes the freshly read values and
        // not an older snapshot, and later server values start a new snapshot.
        localValues = null;
        try {
            Path dir = getConfigDir();
            // Ensures the folder exists before the existence check and the save() that follows.
            Files.createDirectories(dir);
            Path file = dir.resolve(CONFIG_FILE);

            if (!Files.exists(file)) {
                LOGGER.info("No {} found, creating default config", CONFIG_FILE);
                // Writes the current field values, which are the built-in defaults on a first run,
                // and skips parsing.
                save();
                return;
            }

            // The file is JSON with // comment lines, which a standard JSON parser would reject,
            // so they are stripped before parsing.
            String raw = Files.readString(file);
            String cleaned = stripComments(raw);
            // A top-level value that is not an object throws here and lands in the catch below.
            JsonObject json = JsonParser.parseString(cleaned).getAsJsonObject();

            // Zero disables simple mode. Any positive value later overrides four distance fields
            // in applySimpleRange.
            if (json.has("simpleRange")) simpleRange = clampInt(json.get("simpleRange").getAsInt(), 0, 10000);
            // Out-of-range values are pulled to the nearest bound, for example a maxRange of 20
            // becomes 50 and 50000 becomes 10000.
            if (json.has("maxRange")) maxRange = clampInt(json.get("maxRange").getAsInt(), 50, 10000);
            if (json.has("freezeStartDistance")) freezeStartDistance = clampInt(json.get("freezeStartDistance").getAsInt(), 0, 10000);
            if (json.has("obstaclePenaltyMultiplier")) obstaclePenaltyMultiplier = clampFloat(json.get("obstaclePenaltyMultiplier").getAsFloat(), 0.0f, 10.0f);
            if (json.has("groundProximityPenaltyMax")) groundProximityPenaltyMax = clampFloat(json.get("groundProximityPenaltyMax").getAsFloat(), 0.0f, 100.0f);
            if (json.has("groundProximityDistanceStart")) groundProximityDistanceStart = clampInt(json.get("groundProximityDistanceStart").getAsInt(), 0, 10000);
            // The lower bound of 1 keeps the height threshold positive.
            if (json.has("groundProximityHeightThreshold")) groundProximityHeightThreshold = clampInt(json.get("groundProximityHeightThreshold").getAsInt(), 1, 256);
            if (json.has("heightBonusPerBlock")) heightBonusPerBlock = clampFloat(json.get("heightBonusPerBlock").getAsFloat(), 0.0f, 10.0f);
            if (json.has("heightBaseline")) heightBaseline = clampInt(json.get("heightBaseline").getAsInt(), -64, 320);
            // The minimum of 0.01 keeps the smoothing factor from reaching zero.
            if (json.has("signalSmoothing")) signalSmoothing = clampFloat(json.get("signalSmoothing").getAsFloat(), 0.01f, 1.0f);
            if (json.has("zeroSignalFramesForDisconnect")) zeroSignalFramesForDisconnect = clampInt(json.get("zeroSignalFramesForDisconnect").getAsInt(), 1, 600);
            if (json.has("freezeIntensity")) freezeIntensity = clampFloat(json.get("freezeIntensity").getAsFloat(), 0.0f, 50.0f);
            if (json.has("failsafeDescentRate")) failsafeDescentRate = clampFloat(json.get("failsafeDescentRate").getAsFloat(), 0.0f, 10.0f);
            // Clamped to 0..1, so a damping of 1.5 becomes 1.0.
            if (json.has("failsafeHorizontalDamping")) failsafeHorizontalDamping = clampFloat(json.get("failsafeHorizontalDamping").getAsFloat(), 0.0f, 1.0f);
            // Read before explosionBlockPower so that, when a file has both keys, the newer
            // numeric key wins.
            if (json.has("explosionBreaksBlocks")) {
                // Migrate old boolean to new float scale: true→1.0, false→0.0
                boolean legacy = json.get("explosionBreaksBlocks").getAsBoolean();
                explosionBlockPower = legacy ? 1.0f : 0.0f;
            }
            // Applies after the legacy migration above and overwrites its result when present.
            if (json.has("explosionBlockPower")) explosionBlockPower = clampFloat(json.get("explosionBlockPower").getAsFloat(), 0.0f, 2.0f);
            if (json.has("explosionBlastRadius")) explosionBlastRadius = clampFloat(json.get("explosionBlastRadius").getAsFloat(), 1.0f, 32.0f);
            if (json.has("explosionBlastDamage")) explosionBlastDamage = clampFloat(json.get("explosionBlastDamage").getAsFloat(), 0.0f, 200.0f);
            if (json.has("explosionKillZone")) explosionKillZone = clampFloat(json.get("explosionKillZone").getAsFloat(), 0.0f, 16.0f);
            // Booleans take no clamping. A non-boolean value that getAsBoolean cannot convert
            // throws and aborts the load.
            if (json.has("explosionOpensDoors")) explosionOpensDoors = json.get("explosionOpensDoors").getAsBoolean();
            if (json.has("kamikazeExplosionPower")) kamikazeExplosionPower = clampFloat(json.get("kamikazeExplosionPower").getAsFloat(), 1.0f, 10.0f);
            if (json.has("shrapnelCount")) shrapnelCount = clampInt(json.get("shrapnelCount").getAsInt(), 8, 512);
            if (json.has("droneCollisionDamage")) droneCollisionDamage = json.get("droneCollisionDamage").getAsBoolean();
            if (json.has("droneObserverRange")) droneObserverRange = clampInt(json.get("droneObserverRange").getAsInt(), 64, 2048);

            // Client settings
            if (json.has("defaultAngle")) defaultAngle = json.get("defaultAngle").getAsFloat();
            // Camera values are taken as written, without range checks.
            if (json.has("fov")) fov = json.get("fov").getAsFloat();
            if (json.has("forceKbm")) forceKbm = json.get("forceKbm").getAsBoolean();
            if (json.has("stickOverlay")) stickOverlay = json.get("stickOverlay").getAsBoolean();
            // An unknown name only logs a warning and keeps the current resolution, and the rest
            // of the load continues.
            if (json.has("videoResolution")) {
                try {
                    // valueOf needs the exact, case-sensitive enum constant name, so "res_25" is
                    // rejected while "RES_25" is accepted.
                    videoResolution = VideoResolution.valueOf(json.get("videoResolution").getAsString());
                } catch (IllegalArgumentException e) {
                    LOGGER.warn("Invalid videoResolution in config, using default");
                }
            }

            // Runs after all individual keys, so a positive simpleRange replaces the maxRange,
            // freezeStartDistance, groundProximityDistanceStart and groundProximityHeightThreshold
            // values read above.
            applySimpleRange();

            LOGGER.info("Loaded FPV config from {}", file);
            // Re-write the file with all settings (adds new fields, removes stale ones)
            save();
        } catch (Exception e) {
            // Catches every exception type, including file errors, JSON syntax errors and failed
            // type conversions, so startup continues with whatever the fields hold.
            LOGGER.error("Failed to load {}, using defaults", CONFIG_FILE, e);
        }
    }

    private static void applySimpleRange() {
        // At zero or below, the distances loaded from the file are left untouched.
        if (simpleRange <= 0) return;
        // The scale is relative to the 350-block base. For example, simpleRange=700 gives a scale
        // of 2.0, so maxRange=700, freezeStartDistance=200, groundProximityDistanceStart=60 and
        // groundProximityHeightThreshold=30.
        float scale = (float) simpleRange / BASE_MAX_RANGE;
        maxRange = simpleRange;
        // Math.round on a float rounds halves up. For example, simpleRange=175 gives a scale of
        // 0.5, so 100 becomes 50, 30 becomes 15 and 15*0.5=7.5 becomes 8.
        freezeStartDistance = Math.round(BASE_FREEZE_START * scale);
        groundProximityDistanceStart = Math.round(BASE_GROUND_PROX_DIST * scale);
        // Only the height threshold is clamped. For example, simpleRange=10000 gives a scale of
        // about 28.57, 15*28.57 rounds to 429, and the clamp lowers it to 256.
        groundProximityHeightThreshold = clampInt(Math.round(BASE_GROUND_PROX_HEIGHT * scale), 1, 256);
        LOGGER.info("simpleRange={}: auto-scaled distances (scale={}x)", simpleRange, String.format("%.2f", scale));
    }

    /**
     * Rebuilds the whole file from the current field values, with the local values in place of
     * server-sent ones. Unknown keys and user-written comments are not carried over. Every setter
     * and setMinecraftLanguage call this, so each change rewrites the file. An IOException is
     * logged, not thrown.
     */
    public static void save() {
        // A non-null localValues means server values are active. They are captured so they can be
        // put back after the write, and the user's local values are restored into the fields for
        // the duration of the write.
        Object[] active = localValues != null ? captureValues() : null;
        if (active != null) restoreValues(localValues);
        try {
            Path dir = getConfigDir();
            Files.createDirectories(dir);
            Path file = dir.resolve(CONFIG_FILE);

            // Translations are loaded again on every save, so a language change made through
            // setMinecraftLanguage takes effect on the next write.
            Map<String, String> lang = loadConfigTranslations();

            StringBuilder sb = new StringBuilder();
            // The output is JSON except for the // lines, which stripComments removes when load()
            // reads the file back.
            sb.append("{\n");
            sb.append("  // ═══════════════════════════════════════════════════════\n");
            sb.append("  // FPV Drone — General Config\n");
            sb.append("  // ═══════════════════════════════════════════════════════\n");
            appendComment(sb, lang, "meltanor.config.header");
            sb.append("\n");

            // Section titles come from the lang map, with the English text given here as the
            // fallback when the key is absent.
            sb.append("  // ── ").append(lang.getOrDefault("meltanor.config.section.simpleMode", "Simple Mode")).append(" ──\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.simpleRange");
            // Range lines are fixed English text and are not translated, unlike the descriptions
            // written through appendComment.
            sb.append("  // Range: 0 (off) or 50 — 10000\n");
            sb.append("  \"simpleRange\": ").append(simpleRange).append(",\n");
            sb.append("\n");

            sb.append("  // ── ").append(lang.getOrDefault("meltanor.config.section.signal", "Signal / Range")).append(" ──\n");
            appendComment(sb, lang, "meltanor.config.section.signalNote");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.maxRange");
            sb.append("  // Range: 50 — 10000\n");
            sb.append("  \"maxRange\": ").append(maxRange).append(",\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.freezeStartDistance");
            sb.append("  // Range: 0 — 10000\n");
            sb.append("  \"freezeStartDistance\": ").append(freezeStartDistance).append(",\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.obstaclePenaltyMultiplier");
            sb.append("  // Range: 0.0 — 10.0\n");
            sb.append("  \"obstaclePenaltyMultiplier\": ").append(obstaclePenaltyMultiplier).append(",\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.groundProximityPenaltyMax");
            sb.append("  // Range: 0.0 — 100.0\n");
            sb.append("  \"groundProximityPenaltyMax\": ").append(groundProximityPenaltyMax).append(",\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.groundProximityDistanceStart");
            sb.append("  // Range: 0 — 10000\n");
            sb.append("  \"groundProximityDistanceStart\": ").append(groundProximityDistanceStart).append(",\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.groundProximityHeightThreshold");
            sb.append("  // Range: 1 — 256\n");
            sb.append("  \"groundProximityHeightThreshold\": ").append(groundProximityHeightThreshold).append(",\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.heightBonusPerBlock");
            sb.append("  // Range: 0.0 — 10.0\n");
            sb.append("  \"heightBonusPerBlock\": ").append(heightBonusPerBlock).append(",\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.heightBaseline");
            sb.append("  // Range: -64 — 320\n");
            sb.append("  \"heightBaseline\": ").append(heightBaseline).append(",\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.signalSmoothing");
            sb.append("  // Range: 0.01 — 1.0\n");
            sb.append("  \"signalSmoothing\": ").append(signalSmoothing).append(",\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.zeroSignalFramesForDisconnect");
            sb.append("  // Range: 1 — 600\n");
            sb.append("  \"zeroSignalFramesForDisconnect\": ").append(zeroSignalFramesForDisconnect).append(",\n");
            sb.append("\n");

            sb.append("  // ── ").append(lang.getOrDefault("meltanor.config.section.videoFreeze", "Video Freeze")).append(" ──\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.freezeIntensity");
            sb.append("  // Range: 0.0 — 50.0\n");
            sb.append("  \"freezeIntensity\": ").append(freezeIntensity).append(",\n");
            sb.append("\n");

            sb.append("  // ── ").append(lang.getOrDefault("meltanor.config.section.failsafe", "Failsafe")).append(" ──\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.failsafeDescentRate");
            sb.append("  // Range: 0.0 — 10.0\n");
            sb.append("  \"failsafeDescentRate\": ").append(failsafeDescentRate).append(",\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.failsafeHorizontalDamping");
            sb.append("  // Range: 0.0 — 1.0\n");
            sb.append("  \"failsafeHorizontalDamping\": ").append(failsafeHorizontalDamping).append(",\n");
            sb.append("\n");

            sb.append("  // ── ").append(lang.getOrDefault("meltanor.config.section.explosion", "Explosion")).append(" ──\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.explosionBlockPower");
            sb.append("  // Range: 0.0 — 2.0\n");
            sb.append("  \"explosionBlockPower\": ").append(explosionBlockPower).append(",\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.explosionBlastRadius");
            sb.append("  // Range: 1.0 — 32.0\n");
            sb.append("  \"explosionBlastRadius\": ").append(explosionBlastRadius).append(",\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.explosionBlastDamage");
            sb.append("  // Range: 0.0 — 200.0\n");
            sb.append("  \"explosionBlastDamage\": ").append(explosionBlastDamage).append(",\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.explosionKillZone");
            sb.append("  // Range: 0.0 — 16.0\n");
            sb.append("  \"explosionKillZone\": ").append(explosionKillZone).append(",\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.explosionOpensDoors");
            // Boolean entries get no range line.
            sb.append("  \"explosionOpensDoors\": ").append(explosionOpensDoors).append(",\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.kamikazeExplosionPower");
            sb.append("  // Range: 1.0 — 10.0\n");
            sb.append("  \"kamikazeExplosionPower\": ").append(kamikazeExplosionPower).append(",\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.shrapnelCount");
            sb.append("  // Range: 8 — 512\n");
            sb.append("  \"shrapnelCount\": ").append(shrapnelCount).append(",\n");
            sb.append("\n");

            sb.append("  // ── ").append(lang.getOrDefault("meltanor.config.section.damage", "Damage")).append(" ──\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.droneCollisionDamage");
            sb.append("  \"droneCollisionDamage\": ").append(droneCollisionDamage).append(",\n");
            sb.append("\n");

            sb.append("  // ── ").append(lang.getOrDefault("meltanor.config.section.observerRange", "Observer Range")).append(" ──\n");
            sb.append("\n");
            appendComment(sb, lang, "meltanor.config.droneObserverRange");
            sb.append("  // Range: 64 — 2048\n");
            sb.append("  \"droneObserverRange\": ").append(droneObserverRange).append(",\n");
            sb.append("\n");
            // The client section and its comments are fixed English text and are not looked up in
            // the lang files.
            sb.append("  // ── Client Settings (camera, input, video — ignored on dedicated servers) ──\n");
            sb.append("\n");
            sb.append("  // Camera tilt angle in degrees\n");
            sb.append("  \"defaultAngle\": ").append(defaultAngle).append(",\n");
            sb.append("\n");
            sb.append("  // Field of view in degrees\n");
            sb.append("  \"fov\": ").append(fov).append(",\n");
            sb.append("\n");
            sb.append("  // Force keyboard+mouse input, ignore connected controller\n");
            sb.append("  \"forceKbm\": ").append(forceKbm).append(",\n");
            sb.append("\n");
            sb.append("  // Show stick position overlay during flight\n");
            sb.append("  \"stickOverlay\": ").append(stickOverlay).append(",\n");
            sb.append("\n");
            sb.append("  // Video resolution scale: RES_10, RES_15, RES_20, RES_25, RES_33, RES_50\n");
            // The last entry has no trailing comma, so the result stays valid JSON once the
            // comments are stripped.
            sb.append("  \"videoResolution\": \"").append(videoResolution.name()).append("\"\n");
            sb.append("}\n");

            // Files.writeString writes UTF-8 and replaces any existing content, so anything not
            // emitted above, such as unknown keys, is lost.
            Files.writeString(file, sb.toString());
            LOGGER.info("Saved FPV config to {}", file);
        } catch (IOException e) {
            // Only IOException is caught here. Whatever the outcome, the finally block below runs.
            LOGGER.error("Failed to save {}", CONFIG_FILE, e);
        } finally {
            // Puts the server values back into the fields, so getters keep returning them after
            // the write.
            if (active != null) restoreValues(active);
        }
    }

    /**
     * Loads translations for config file comments.
     * Uses English as fallback, then overlays the selected language
     * if a translation file for it exists.
     */
    private static Map<String, String> loadConfigTranslations() {
        // Determine language: prefer explicit Minecraft setting, fall back to OS locale
        String code;
        // A code given through setMinecraftLanguage always wins over the JVM locale.
        if (minecraftLanguage != null) {
            code = minecraftLanguage;
        } else {
            // Only the language part of the default locale is checked. For example, a de_AT locale
            // gives "de" and maps to "de_de", and an unlisted language such as "fr" maps to
            // "en_us".
            String language = java.util.Locale.getDefault().getLanguage();
            if ("ru".equals(language)) code = "ru_ru";
            else if ("de".equals(language)) code = "de_de";
            else if ("es".equals(language)) code = "es_es";
            else if ("zh".equals(language)) code = "zh_cn";
            else code = "en_us";
        }

        // Filled with English first. The selected language then overwrites only the keys it
        // defines, so untranslated keys keep their English text.
        Map<String, String> map = new HashMap<>();

        // Load English first as fallback
        fillTranslations(map, "en_us");

        // Overlay specific language if it's not English
        if (!"en_us".equals(code)) {
            // A code with no bundled file adds nothing, leaving the English text in place.
            fillTranslations(map, code);
        }

        // May be empty if even the English file is missing, in which case appendComment writes the
        // raw keys.
        return map;
    }

    /**
     * Adds only meltanor.config.* entries from the bundled lang JSON. A missing resource adds
     * nothing. A parse error or a non-string value is logged and stops reading, and entries
     * already put are kept.
     */
    private static void fillTranslations(Map<String, String> map, String code) {
        // Loaded from the classpath, so it resolves against the mod's bundled assets and not
        // against files on disk.
        String path = "/assets/meltanor/lang/" + code + ".json";

        // try-with-resources closes the stream on both normal and exceptional exit.
        try (InputStream is = FpvConfig.class.getResourceAsStream(path)) {
            if (is == null) return;
            // The reader decodes the resource explicitly as UTF-8, so non-Latin translations such
            // as Russian or Chinese read correctly regardless of the platform charset.
            JsonObject json = JsonParser.parseReader(new InputStreamReader(is, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                if (entry.getKey().startsWith("meltanor.config.")) {
                    // put overwrites any existing entry, which is how a second call for a
                    // non-English code replaces the English text.
                    map.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Could not load lang file {}: {}", code, e.getMessage());
        }
    }

    private static void appendComment(StringBuilder sb, Map<String, String> lang, String key) {
        // Falls back to the key itself, so a missing translation still produces a visible comment
        // line naming the key.
        String text = lang.getOrDefault(key, key);
        // Split multi-line text into separate comment lines
        for (String line : text.split("\n")) {
            // Each line of the text becomes its own comment line. For example, "A\nB" yields "  //
            // A" and "  // B". Trailing empty segments are dropped by split.
            sb.append("  // ").append(line).append("\n");
        }
    }

    // ── Helpers ──

    private static String stripComments(String text) {
        StringBuilder sb = new StringBuilder();
        boolean inString = false;
        boolean escaped = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The character after a backslash is copied as-is and never toggles inString, so \"
            // and \\ are handled.
            if (escaped) {
                sb.append(c);
                escaped = false;
            } else if (c == '\\' && inString) {
                sb.append(c);
                escaped = true;
            } else if (c == '"') {
                // Each unescaped quote flips string state, so // between a matching pair of quotes
                // is treated as data.
                inString = !inString;
                sb.append(c);
            } else if (!inString && c == '/' && i + 1 < text.length() && text.charAt(i + 1) == '/') {
                // Skip to end of line
                while (i < text.length() && text.charAt(i) != '\n') i++;
                // The inner loop stops on the '\n' without copying it. This single appended
                // newline keeps line structure, and the for loop's i++ then moves past the
                // original newline. A comment on the last line without a newline still gets one.
                sb.append('\n');
            } else {
                // Every other character outside a comment is copied unchanged, including a lone
                // '/'.
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns value limited to min..max. For example, clampInt(20, 50, 10000) gives 50 and
     * clampInt(600, 1, 256) gives 256. It expects min <= max.
     */
    private static int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Same limiting for floats. For example, clampFloat(1.5f, 0.0f, 1.0f) gives 1.0f.
     */
    private static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Snapshot of the 21 server-controlled fields, autoboxed to Integer, Float or Boolean. The
     * element order must match restoreValues index for index, since nothing else ties positions to
     * fields. Client settings and droneObserverRange are not included.
     */
    private static Object[] captureValues() {
        return new Object[] { maxRange, freezeStartDistance, obstaclePenaltyMultiplier,
                groundProximityPenaltyMax, groundProximityDistanceStart, groundProximityHeightThreshold,
                heightBonusPerBlock, heightBaseline, signalSmoothing, zeroSignalFramesForDisconnect,
                freezeIntensity, failsafeDescentRate, failsafeHorizontalDamping, explosionBlockPower,
                explosionBlastRadius, explosionBlastDamage, explosionKillZone, explosionOpensDoors,
                kamikazeExplosionPower, shrapnelCount, droneCollisionDamage };
    }

    /**
     * Reverses captureValues using the same positions. A mismatched order or type throws
     * ClassCastException on the cast.
     */
    private static void restoreValues(Object[] v) {
        // Unboxing happens here, so the array must hold the exact wrapper types captureValues
        // produced.
        maxRange = (Integer) v[0];
        freezeStartDistance = (Integer) v[1];
        obstaclePenaltyMultiplier = (Float) v[2];
        groundProximityPenaltyMax = (Float) v[3];
        groundProximityDistanceStart = (Integer) v[4];
        groundProximityHeightThreshold = (Integer) v[5];
        heightBonusPerBlock = (Float) v[6];
        heightBaseline = (Integer) v[7];
        signalSmoothing = (Float) v[8];
        zeroSignalFramesForDisconnect = (Integer) v[9];
        freezeIntensity = (Float) v[10];
        failsafeDescentRate = (Float) v[11];
        failsafeHorizontalDamping = (Float) v[12];
        explosionBlockPower = (Float) v[13];
        explosionBlastRadius = (Float) v[14];
        explosionBlastDamage = (Float) v[15];
        explosionKillZone = (Float) v[16];
        explosionOpensDoors = (Boolean) v[17];
        kamikazeExplosionPower = (Float) v[18];
        shrapnelCount = (Integer) v[19];
        droneCollisionDamage = (Boolean) v[20];
    }

    /**
     * Applies config values sent by the server.
     * Does NOT save to file.
     */
    public static void applyServerConfig(int sMaxRange, int sFreezeStartDistance,
                                          float sObstaclePenaltyMultiplier, float sGroundProximityPenaltyMax,
                                          int sGroundProximityDistanceStart, int sGroundProximityHeightThreshold,
                                          float sHeightBonusPerBlock, int sHeightBaseline,
                                          float sSignalSmoothing, int sZeroSignalFramesForDisconnect,
                                          float sFreezeIntensity, float sFailsafeDescentRate,
                                          float sFailsafeHorizontalDamping, float sExplosionBlockPower,
                                          float sExplosionBlastRadius, float sExplosionBlastDamage,
                                          float sExplosionKillZone, boolean sExplosionOpensDoors,
                                          float sKamikazeExplosionPower, int sShrapnelCount,
                                          boolean sDroneCollisionDamage) {
        // Captures local values only on the first server push. Later pushes would otherwise
        // snapshot the previous server values and save() would then write those to disk. The
        // snapshot lasts until load() clears it.
        if (localValues == null) localValues = captureValues();
        // Server values are assigned as received, without the clamping load() applies to file
        // values.
        maxRange = sMaxRange;
        freezeStartDistance = sFreezeStartDistance;
        obstaclePenaltyMultiplier = sObstaclePenaltyMultiplier;
        groundProximityPenaltyMax = sGroundProximityPenaltyMax;
        groundProximityDistanceStart = sGroundProximityDistanceStart;
        groundProximityHeightThreshold = sGroundProximityHeightThreshold;
        heightBonusPerBlock = sHeightBonusPerBlock;
        heightBaseline = sHeightBaseline;
        signalSmoothing = sSignalSmoothing;
        zeroSignalFramesForDisconnect = sZeroSignalFramesForDisconnect;
        freezeIntensity = sFreezeIntensity;
        failsafeDescentRate = sFailsafeDescentRate;
        failsafeHorizontalDamping = sFailsafeHorizontalDamping;
        explosionBlockPower = sExplosionBlockPower;
        explosionBlastRadius = sExplosionBlastRadius;
        explosionBlastDamage = sExplosionBlastDamage;
        explosionKillZone = sExplosionKillZone;
        explosionOpensDoors = sExplosionOpensDoors;
        kamikazeExplosionPower = sKamikazeExplosionPower;
        shrapnelCount = sShrapnelCount;
        droneCollisionDamage = sDroneCollisionDamage;
        // Only two of the applied values are logged, as a quick check that the push arrived.
        LOGGER.info("Applied server config: maxRange={}, freezeStart={}", maxRange, freezeStartDistance);
    }
}

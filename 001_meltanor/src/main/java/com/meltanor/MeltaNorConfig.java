package com.meltanor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Tunables, stored as meltanor.json in the config directory.
 */
public final class MeltaNorConfig {

    /**
     * Pretty printing keeps the written file readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads, so the Fabric loader must be available before anything
     * touches this class.
     */
    private static final Path FILE =
            FabricLoader.getInstance().getConfigDir().resolve("meltanor.json");

    /**
     * load() replaces this object wholesale. Code that reads INSTANCE each time sees the file
     * values. A section reference held from before load() keeps the old values.
     */
    public static MeltaNorConfig INSTANCE = new MeltaNorConfig();

    public Spawn spawn = new Spawn();

    public static class Spawn {
        /** Master switch for wave spawning. */
        public boolean enabled = true;
        /** Ticks between wave attempts (1200 = 60s at 20 tps). */
        public int spawn_interval_ticks = 1200;
        /** Cap of live drones per dimension. */
        public int max_drones_per_dimension = 8;
        /** Cap of live drones bound to one player. */
        public int max_drones_per_player = 3;
        /** In-game days a player must have gone without sleeping to be eligible. */
        public int min_days_without_sleep = 3;
        /** Waves only spawn at night... */
        public boolean require_night = true;
        /** ...and only above a clear sky. */
        public boolean require_open_sky = true;
        /** Drones released per wave (random between min and max). */
        public int spawn_group_min = 1;
        public int spawn_group_max = 3;
        /** Spawn position randomly within ± this many blocks horizontally of the target. */
        public int horizontal_spread = 20;
        /** Drones enter from the sky: this many blocks above the target. */
        public int height_above_player_min = 21;
        public int height_above_player_max = 28;
        /** Range in blocks scanned around each player. */
        public int per_player_scan_range = 64;
    }

    public Combat combat = new Combat();

    public static class Combat {
        /** Explosion power of a detonation. */
        public float explosion_power = 3.0f;
        /** Terrain damage. OFF by default — servers opt in only. */
        public boolean destroy_blocks = false;
        /** Whether detonations hurt the drone's owner. */
        public boolean damage_owner = false;
        /** Drone hit points. */
        public double drone_health = 6.0;
        /** Speed while cruising. */
        public double cruise_speed = 0.28;
        /** Speed while diving. */
        public double dive_speed = 0.55;
        /** Range within which a target is tracked. */
        public double tracking_range = 64.0;
        /** Distance band kept while orbiting a target. */
        public double orbit_min_distance = 12.0;
        public double orbit_max_distance = 32.0;
        /** Distance at which the drone starts its dive. */
        public double dive_trigger_distance = 12.0;
        public double cruise_height_min = 18.0;
        public double cruise_height_max = 25.0;
        /** Delay between arming and detonation; 0 = instant. */
        public int detonation_delay_ticks = 0;
        /** Ticks to search for a target before circling the spawn point. */
        public int search_timeout_ticks = 200;
        /** Ticks the drone hovers at spawn before cruising. */
        public int spawn_hover_ticks = 30;
        /** Ticks a retreated drone may idle at its spawn point before it vanishes. ~5s default. */
        public int retreat_despawn_ticks = 100;
        /** A pilotless drone further than this from every player despawns. */
        public double retreat_despawn_distance = 80.0;
        /** Probability (0.0–1.0) that a jammed drone crashes. */
        public double jam_crash_chance = 0.4;
        /** Probability (0.0–1.0) that a falling drone recovers. */
        public double jam_recover_chance = 0.3;
    }

    public Fpv fpv = new Fpv();

    public static class Fpv {
        /** Master switch for FPV control. */
        public boolean fpv_enabled = true;
        /** Pilot body effect while flying a drone (string keeps config readable). */
        public String fpv_body_state = "ROOTED";
        /** Control range; the signal also weakens per block in between. */
        public int max_control_range = 128;
        public double wall_penalty_per_block = 0.02;
        /** What happens when the signal is lost, and how long the drone hovers first. */
        public String signal_lost_behavior = "HOVER_THEN_CRASH";
        public int signal_lost_hover_ticks = 100;
    }

    public Jammer jammer = new Jammer();

    public static class Jammer {
        public boolean enabled = true;
        public double radius = 24.0;
        public int jam_duration_ticks = 100;
        /** Minimum distance for jammer use. */
        public double min_range = 8.0;
        /** Consume the jammer item on successful use. */
        public boolean consume_on_use = true;
        /** Whether jamming requires line of sight. */
        public boolean require_line_of_sight = false;
    }

    public Wreckage wreckage = new Wreckage();

    public static class Wreckage {
        public int drop_parts_min = 1;
        public int drop_parts_max = 3;
    }

    public Sound sound = new Sound();

    public static class Sound {
        /** Engine loop volume. */
        public float engine_volume = 4.0f;
        public float engine_pitch = 0.55f;
        public float dive_pitch = 0.85f;
    }

    /**
     * Gson builds instances through this no-arg constructor, so field initializers run first. Any
     * key missing from the JSON therefore keeps its default.
     */
    private MeltaNorConfig() {
    }

    public static void load() {
        if (Files.isRegularFile(FILE)) {
            try (Reader reader = Files.newBufferedReader(FILE)) {
                MeltaNorConfig loaded = GSON.fromJson(reader, MeltaNorConfig.class);
                // Gson returns null for an empty file. In that case the defaults stay in place.
                if (loaded != null) {
                    INSTANCE = loaded;
                    // A section written as null in the JSON would otherwise leave, for example,
                    // INSTANCE.spawn null for every caller.
                    INSTANCE.sanitize();
                }
            } catch (Exception e) {
                // On any read or parse failure, INSTANCE keeps its previous value. The file is
                // left as it is so hand edits are not lost.
                MeltaNorMod.LOGGER.warn("Failed to read meltanor.json, using defaults", e);
                return;
            }
        }
        // Write back after a successful read so new fields appear in the file.
        INSTANCE.write();
    }

    /**
     * Only whole missing sections are restored. Values inside a section pass through unchecked,
     * including negative counts, chances outside 0–1, min above max and unknown mode strings.
     */
    private void sanitize() {
        if (spawn == null) spawn = new Spawn();
        if (combat == null) combat = new Combat();
        if (fpv == null) fpv = new Fpv();
        if (jammer == null) jammer = new Jammer();
        if (wreckage == null) wreckage = new Wreckage();
        if (sound == null) sound = new Sound();
    }

    /**
     * A failure here is only logged. The in-memory config stays in use, and the next load() tries
     * again.
     */
    private void write() {
        try {
            Files.createDirectories(FILE.getParent());
            try (Writer writer = Files.newBufferedWriter(FILE)) {
                // Every public field is serialized, so fields added later appear in the file with
                // their defaults.
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            MeltaNorMod.LOGGER.warn("Failed to write meltanor.json", e);
        }
    }
}

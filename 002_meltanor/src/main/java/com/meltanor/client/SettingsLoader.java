/*
 * Saves a ControllerConfig as two pretty-printed JSON files, controller.json and rates.json, in a
 * config/meltanor directory under the path of Minecraft.m_91087_().f_91069_, and reads them back
 * into the same object. Each save method builds a JsonObject tree from the config's getters and
 * writes it with Gson. Each load method parses the file and calls a setter only for keys that are
 * present, so any missing key keeps the value the config already held. Errors are logged, not
 * thrown, so an I/O failure never reaches the caller.
 */
package com.meltanor.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(SettingsLoader.class);
    /**
     * Pretty printing keeps the written files readable and editable by hand; loading parses them
     * with JsonParser, so formatting does not matter there.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * A relative path, resolved by getConfigDir against the game's directory rather than the
     * process working directory.
     */
    private static final String CONFIG_DIR = "config/meltanor";
    private static final String CONTROLLER_CONFIG_FILE = "controller.json";
    private static final String RATE_PROFILE_FILE = "rates.json";

    /**
     * Worked out again on every call with no caching, so saves and loads always follow the current
     * value of f_91069_.
     */
    private static Path getConfigDir() {
        return Minecraft.m_91087_().f_91069_.toPath().resolve(CONFIG_DIR);
    }

    /**
     * Only the save methods call this; the load methods just check whether the file exists and
     * skip loading when the directory is missing.
     */
    private static void ensureConfigDir() throws IOException {
        Path dir = getConfigDir();
        if (!Files.exists(dir)) {
            Files.createDirectories(dir);
        }
    }

    /**
     * Writes the channel mapping, arm settings, inversion flags, deadzone, axis range and
     * preferred device as nested objects that loadControllerConfig reads back key by key.
     */
    public static void saveControllerConfig(ControllerConfig config) {
        try {
            ensureConfigDir();

            JsonObject json = new JsonObject();

            JsonObject channels = new JsonObject();
            channels.addProperty("throttle", config.getThrottleChannel());
            channels.addProperty("yaw", config.getYawChannel());
            channels.addProperty("pitch", config.getPitchChannel());
            channels.addProperty("roll", config.getRollChannel());
            channels.addProperty("armButton", config.getArmButton());
            // The arm channel is written twice, here and as arm.channel below; on load the arm
            // block is read second, so its value is the one kept.
            channels.addProperty("armChannel", config.getArmChannel());
            json.add("channels", channels);

            JsonObject arm = new JsonObject();
            arm.addProperty("channel", config.getArmChannel());
            arm.addProperty("isButton", config.isArmIsButton());
            arm.addProperty("invert", config.isInvertArm());
            json.add("arm", arm);

            JsonObject inversion = new JsonObject();
            inversion.addProperty("throttle", config.isInvertThrottle());
            inversion.addProperty("yaw", config.isInvertYaw());
            inversion.addProperty("pitch", config.isInvertPitch());
            inversion.addProperty("roll", config.isInvertRoll());
            json.add("inversion", inversion);

            json.addProperty("deadzone", config.getDeadzone());

            JsonArray axisRange = new JsonArray();
            // Writes as many entries as getAxisRange returns, but loadControllerConfig only
            // accepts an array of exactly 16.
            for (float v : config.getAxisRange()) {
                axisRange.add(v);
            }
            json.add("axisRange", axisRange);

            JsonObject device = new JsonObject();
            device.addProperty("guid", config.getPreferredJoystickGuid());
            device.addProperty("name", config.getPreferredJoystickName());
            json.add("device", device);

            Path file = getConfigDir().resolve(CONTROLLER_CONFIG_FILE);
            // Files.writeString uses UTF-8 and replaces any existing file, so each save overwrites
            // the whole previous controller file.
            Files.writeString(file, GSON.toJson(json));
            LOGGER.info("Saved controller config to {}", file);

        } catch (IOException e) {
            // Only IOException is caught here, so other runtime exceptions thrown while building
            // the JSON still reach the caller.
            LOGGER.error("Failed to save controller config", e);
        }
    }

    public static void loadControllerConfig(ControllerConfig config) {
        try {
            Path file = getConfigDir().resolve(CONTROLLER_CONFIG_FILE);
            // A missing file leaves the config exactly as it was, which keeps its defaults on
            // first run.
            if (!Files.exists(file)) {
                LOGGER.info("No controller config found, using defaults");
                return;
            }

            String content = Files.readString(file);
            // getAsJsonObject throws if the top-level value is not an object; the catch below logs
            // that case.
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();

            if (json.has("channels")) {
                JsonObject channels = json.getAsJsonObject("channels");
                if (channels.has("throttle")) config.setThrottleChannel(channels.get("throttle").getAsInt());
                if (channels.has("yaw")) config.setYawChannel(channels.get("yaw").getAsInt());
                if (channels.has("pitch")) config.setPitchChannel(channels.get("pitch").getAsInt());
                if (channels.has("roll")) config.setRollChannel(channels.get("roll").getAsInt());
                if (channels.has("armButton")) config.setArmButton(channels.get("armButton").getAsInt());
                if (channels.has("armChannel")) config.setArmChannel(channels.get("armChannel").getAsInt());
            }

            if (json.has("arm")) {
                JsonObject arm = json.getAsJsonObject("arm");
                // Runs after the channels block, so when both are present arm.channel wins:
                // channels.armChannel 5 and arm.channel 6 leave the arm channel at 6.
                if (arm.has("channel")) config.setArmChannel(arm.get("channel").getAsInt());
                if (arm.has("isButton")) config.setArmIsButton(arm.get("isButton").getAsBoolean());
                if (arm.has("invert")) config.setInvertArm(arm.get("invert").getAsBoolean());
            }

            if (json.has("inversion")) {
                JsonObject inversion = json.getAsJsonObject("inversion");
                if (inversion.has("throttle")) config.setInvertThrottle(inversion.get("throttle").getAsBoolean());
                if (inversion.has("yaw")) config.setInvertYaw(inversion.get("yaw").getAsBoolean());
                if (inversion.has("pitch")) config.setInvertPitch(inversion.get("pitch").getAsBoolean());
                if (inversion.has("roll")) config.setInvertRoll(inversion.get("roll").getAsBoolean());
            }

            if (json.has("deadzone")) {
                config.setDeadzone(json.get("deadzone").getAsFloat());
            }

            if (json.has("axisRange")) {
                JsonArray arr = json.getAsJsonArray("axisRange");
                // An array of any other length is ignored as a whole: with 15 entries the
                // previously held range stays in place.
                if (arr.size() == 16) {
                    float[] range = new float[16];
                    for (int i = 0; i < 16; i++) {
                        range[i] = arr.get(i).getAsFloat();
                    }
                    config.setAxisRange(range);
                }
            }

            if (json.has("device")) {
                JsonObject device = json.getAsJsonObject("device");
                if (device.has("guid")) config.setPreferredJoystickGuid(device.get("guid").getAsString());
                if (device.has("name")) config.setPreferredJoystickName(device.get("name").getAsString());
            }

            LOGGER.info("Loaded controller config from {}", file);

        } catch (Exception e) {
            // Catching Exception also covers malformed JSON and type mismatches such as getAsInt
            // on a string. Setters that ran before the failure are not rolled back, so the config
            // can end up partly updated.
            LOGGER.error("Failed to load controller config", e);
        }
    }

    /**
     * Stores rcRate, superRate and expo, each with throttle, yaw, pitch and roll keys mapped to
     * the ControllerConfig CHANNEL_ constants, in a file separate from the controller mapping.
     */
    public static void saveRateProfile(ControllerConfig config) {
        try {
            ensureConfigDir();

            JsonObject json = new JsonObject();

            JsonObject rcRate = new JsonObject();
            rcRate.addProperty("throttle", config.getRcRate(ControllerConfig.CHANNEL_THROTTLE));
            rcRate.addProperty("yaw", config.getRcRate(ControllerConfig.CHANNEL_YAW));
            rcRate.addProperty("pitch", config.getRcRate(ControllerConfig.CHANNEL_PITCH));
            rcRate.addProperty("roll", config.getRcRate(ControllerConfig.CHANNEL_ROLL));
            json.add("rcRate", rcRate);

            JsonObject superRate = new JsonObject();
            superRate.addProperty("throttle", config.getSuperRate(ControllerConfig.CHANNEL_THROTTLE));
            superRate.addProperty("yaw", config.getSuperRate(ControllerConfig.CHANNEL_YAW));
            superRate.addProperty("pitch", config.getSuperRate(ControllerConfig.CHANNEL_PITCH));
            superRate.addProperty("roll", config.getSuperRate(ControllerConfig.CHANNEL_ROLL));
            json.add("superRate", superRate);

            JsonObject expo = new JsonObject();
            expo.addProperty("throttle", config.getExpo(ControllerConfig.CHANNEL_THROTTLE));
            expo.addProperty("yaw", config.getExpo(ControllerConfig.CHANNEL_YAW));
            expo.addProperty("pitch", config.getExpo(ControllerConfig.CHANNEL_PITCH));
            expo.addProperty("roll", config.getExpo(ControllerConfig.CHANNEL_ROLL));
            json.add("expo", expo);

            Path file = getConfigDir().resolve(RATE_PROFILE_FILE);
            Files.writeString(file, GSON.toJson(json));
            LOGGER.info("Saved rate profile to {}", file);

        } catch (IOException e) {
            LOGGER.error("Failed to save rate profile", e);
        }
    }

    /**
     * Mirrors saveRateProfile key by key. Like loadControllerConfig, it leaves missing keys
     * untouched and keeps any values already applied if parsing fails partway.
     */
    public static void loadRateProfile(ControllerConfig config) {
        try {
            Path file = getConfigDir().resolve(RATE_PROFILE_FILE);
            if (!Files.exists(file)) {
                LOGGER.info("No rate profile found, using defaults");
                return;
            }

            String content = Files.readString(file);
            JsonObject json = JsonParser.parseString(content).getAsJsonObject();

            if (json.has("rcRate")) {
                JsonObject rcRate = json.getAsJsonObject("rcRate");
                if (rcRate.has("throttle")) config.setRcRate(ControllerConfig.CHANNEL_THROTTLE, rcRate.get("throttle").getAsFloat());
                if (rcRate.has("yaw")) config.setRcRate(ControllerConfig.CHANNEL_YAW, rcRate.get("yaw").getAsFloat());
                if (rcRate.has("pitch")) config.setRcRate(ControllerConfig.CHANNEL_PITCH, rcRate.get("pitch").getAsFloat());
                if (rcRate.has("roll")) config.setRcRate(ControllerConfig.CHANNEL_ROLL, rcRate.get("roll").getAsFloat());
            }

            if (json.has("superRate")) {
                JsonObject superRate = json.getAsJsonObject("superRate");
                if (superRate.has("throttle")) config.setSuperRate(ControllerConfig.CHANNEL_THROTTLE, superRate.get("throttle").getAsFloat());
                if (superRate.has("yaw")) config.setSuperRate(ControllerConfig.CHANNEL_YAW, superRate.get("yaw").getAsFloat());
                if (superRate.has("pitch")) config.setSuperRate(ControllerConfig.CHANNEL_PITCH, superRate.get("pitch").getAsFloat());
                if (superRate.has("roll")) config.setSuperRate(ControllerConfig.CHANNEL_ROLL, superRate.get("roll").getAsFloat());
            }

            if (json.has("expo")) {
                JsonObject expo = json.getAsJsonObject("expo");
                if (expo.has("throttle")) config.setExpo(ControllerConfig.CHANNEL_THROTTLE, expo.get("throttle").getAsFloat());
                if (expo.has("yaw")) config.setExpo(ControllerConfig.CHANNEL_YAW, expo.get("yaw").getAsFloat());
                if (expo.has("pitch")) config.setExpo(ControllerConfig.CHANNEL_PITCH, expo.get("pitch").getAsFloat());
                if (expo.has("roll")) config.setExpo(ControllerConfig.CHANNEL_ROLL, expo.get("roll").getAsFloat());
            }

            LOGGER.info("Loaded rate profile from {}", file);

        } catch (Exception e) {
            LOGGER.error("Failed to load rate profile", e);
        }
    }

    /**
     * Each half catches its own errors, so a failed controller save does not stop the rate profile
     * from being written.
     */
    public static void saveAll(ControllerConfig config) {
        saveControllerConfig(config);
        saveRateProfile(config);
    }

    /**
     * Loads the controller mapping first and then the rates; the two read separate files and do
     * not depend on each other.
     */
    public static void loadAll(ControllerConfig config) {
        loadControllerConfig(config);
        loadRateProfile(config);
    }
}

/*
 * When embeddium is loaded, lowers five renderer settings in two places: the JSON options file in
 * the config directory, and the live options object reached by reflection. apply patches the file
 * first and then the runtime object. Each step catches every Throwable and logs a warning, so a
 * failure in one step does not stop the other, and nothing reaches the caller. The runtime step
 * looks up public fields by name, so a missing class or a renamed field ends in that warning.
 */
package com.meltanor.client.compat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reduces the riskiest Embeddium runtime settings via the public config singleton.
 * Also patches the on-disk config as a best-effort fallback.
 */
public final class EmbeddiumStabilityWorkaround {

    private static final Logger LOGGER = LoggerFactory.getLogger(EmbeddiumStabilityWorkaround.class);
    /**
     * Pretty printing keeps the rewritten options file readable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private EmbeddiumStabilityWorkaround() {}

    public static void apply() {
        if (!ModList.get().isLoaded("embeddium")) {
            return;
        }

        patchConfigFile();
        patchRuntimeOptions();
    }

    private static void patchRuntimeOptions() {
        try {
            Class<?> sodiumClientMod = Class.forName("me.jellysquid.mods.sodium.client.SodiumClientMod");
            Method optionsMethod = sodiumClientMod.getMethod("options");
            // options is invoked as a static method, with a null receiver. A null result leaves
            // every setting unchanged.
            Object options = optionsMethod.invoke(null);
            if (options == null) {
                return;
            }

            // getObjectField does not check its target for null, but options is non-null at this
            // point. The objects it returns may be null, and the setters skip a null target.
            Object advanced = getObjectField(options, "advanced");
            Object performance = getObjectField(options, "performance");
            setBooleanField(advanced, "useAdvancedStagingBuffers", false);
            setIntField(advanced, "cpuRenderAheadLimit", 1);
            setIntField(performance, "chunkBuilderThreads", 1);
            setBooleanField(performance, "useTranslucentFaceSorting", false);
            setBooleanField(performance, "useNoErrorGLContext", false);

            LOGGER.warn("[THERMAL] Applied Embeddium stability workaround: advanced staging buffers=false, render ahead=1, chunk builder threads=1, translucent sorting=false, no-error GL=false");
        } catch (Throwable t) {
            LOGGER.warn("[THERMAL] Failed to apply Embeddium runtime stability workaround", t);
        }
    }

    private static void patchConfigFile() {
        try {
            Path path = FMLPaths.CONFIGDIR.get().resolve("embeddium-options.json");
            // A missing file is not created; only an existing file is patched.
            if (!Files.exists(path)) {
                return;
            }

            // A root that is not a JSON object makes getAsJsonObject throw. The catch below
            // handles it, so the file is never rewritten in that case.
            JsonObject root = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            // A missing or non-object section is replaced by a new empty object, so the properties
            // always have a place to go. For example, "advanced": 5 becomes an object that holds
            // only the two advanced keys.
            JsonObject advanced = root.has("advanced") && root.get("advanced").isJsonObject()
                ? root.getAsJsonObject("advanced")
                : new JsonObject();
            JsonObject performance = root.has("performance") && root.get("performance").isJsonObject()
                ? root.getAsJsonObject("performance")
                : new JsonObject();

            // Adding an existing section again just replaces it with the same object. A newly
            // created section has to be attached to root here, or its properties would not be
            // written.
            root.add("advanced", advanced);
            root.add("performance", performance);
            advanced.addProperty("use_advanced_staging_buffers", false);
            advanced.addProperty("cpu_render_ahead_limit", 1);
            performance.addProperty("chunk_builder_threads", 1);
            performance.addProperty("use_translucent_face_sorting_v2", false);
            performance.addProperty("use_no_error_g_l_context", false);

            // All other keys in root and in both sections are kept, because only these five
            // properties were overwritten.
            Files.writeString(path, GSON.toJson(root));
        } catch (Throwable t) {
            LOGGER.warn("[THERMAL] Failed to patch embeddium-options.json for stability", t);
        }
    }

    private static Object getObjectField(Object target, String name) throws ReflectiveOperationException {
        // getField finds only public fields, including inherited ones. Any other name throws
        // NoSuchFieldException.
        Field field = target.getClass().getField(name);
        return field.get(target);
    }

    private static void setBooleanField(Object target, String name, boolean value) throws ReflectiveOperationException {
        if (target == null) {
            return;
        }
        Field field = target.getClass().getField(name);
        field.setBoolean(target, value);
    }

    private static void setIntField(Object target, String name, int value) throws ReflectiveOperationException {
        if (target == null) {
            return;
        }
        Field field = target.getClass().getField(name);
        field.setInt(target, value);
    }
}

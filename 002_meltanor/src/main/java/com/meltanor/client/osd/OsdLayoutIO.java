/*
 * Saves and loads OSD layouts as pretty-printed JSON files in a folder under the client's game
 * directory. exportLayout names each file from a sanitized craft name plus a second-resolution
 * timestamp and writes toJson's output. importLayout parses a file and rebuilds it through
 * fromJson, which skips unregistered names and clamps positions to the grid as the NBT loader
 * does. listLayouts returns the folder's .json files in sorted path order.
 */
package com.meltanor.client.osd;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;

/**
 * Exports and imports OSD layouts as JSON files in the game directory.
 */
public final class OsdLayoutIO {

    private static final String FOLDER = "cubeflight/osd_layouts";
    private static final DateTimeFormatter TIMESTAMP_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private OsdLayoutIO() {}

    public static Path getLayoutDir() {
        // Directory creation failures are ignored and the path is still returned, so a later write
        // there may throw IOException.
        Path dir = Minecraft.m_91087_().f_91069_.toPath().resolve(FOLDER);
        if (!Files.exists(dir)) {
            try { Files.createDirectories(dir); } catch (IOException ignored) {}
        }
        return dir;
    }

    public static Path exportLayout(OsdLayout layout, String craftName) throws IOException {
        Path dir = getLayoutDir();
        String safeName = sanitizeFilename(craftName);
        String timestamp = LocalDateTime.now().format(TIMESTAMP_FMT);
        // Example: craft name "My Quad!" becomes "My_Quad_", giving "My_Quad__" then the
        // yyyy-MM-dd_HH-mm-ss timestamp and ".json". Two exports of one name within the same
        // second get the same path, and Files.writeString replaces the earlier file.
        String filename = safeName + "_" + timestamp + ".json";
        Path file = dir.resolve(filename);
        JsonObject root = toJson(layout);
        Files.writeString(file, GSON.toJson(root));
        return file;
    }

    public static OsdLayout importLayout(Path file) throws IOException {
        String json = Files.readString(file);
        // Malformed JSON, or a top-level value that is not an object, throws an unchecked
        // exception besides the declared IOException.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        return fromJson(root);
    }

    public static List<Path> listLayouts() {
        Path dir = getLayoutDir();
        // Covers the case where getLayoutDir could not create the folder.
        if (!Files.isDirectory(dir)) return Collections.emptyList();
        try (Stream<Path> stream = Files.list(dir)) {
            // Within one craft name, files fall in time order because the timestamp is year-first
            // and zero-padded, so text order matches chronological order.
            return stream.filter(p -> p.toString().endsWith(".json"))
                    .sorted()
                    .collect(Collectors.toList());
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    static JsonObject toJson(OsdLayout layout) {
        JsonObject root = new JsonObject();
        // gridCols and gridRows are written for reference only; fromJson ignores them.
        root.addProperty("gridCols", OsdLayout.GRID_COLS);
        root.addProperty("gridRows", OsdLayout.GRID_ROWS);
        JsonArray elements = new JsonArray();
        for (OsdElement elem : layout.getAllElements()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("name", elem.getName());
            obj.addProperty("x", elem.getX());
            obj.addProperty("y", elem.getY());
            obj.addProperty("visible", elem.isVisible());
            // customText is omitted when null, and fromJson only sets it when the key is present.
            if (elem.getCustomText() != null) {
                obj.addProperty("customText", elem.getCustomText());
            }
            elements.add(obj);
        }
        root.add("elements", elements);
        return root;
    }

    static OsdLayout fromJson(JsonObject root) {
        OsdLayout layout = new OsdLayout();
        JsonArray elements = root.getAsJsonArray("elements");
        // A missing elements array yields an empty layout, unlike fromNbt, which falls back to
        // defaults.
        if (elements == null) return layout;
        for (JsonElement je : elements) {
            JsonObject obj = je.getAsJsonObject();
            // name, x, y and visible are required; a missing key makes obj.get return null and the
            // following call throws.
            String name = obj.get("name").getAsString();
            if (OsdElementRegistry.get(name) == null) continue;
            float x = obj.get("x").getAsFloat();
            float y = obj.get("y").getAsFloat();
            boolean visible = obj.get("visible").getAsBoolean();
            OsdElementType type = OsdElementRegistry.get(name);
            float maxX = OsdLayout.GRID_COLS - type.getWidthChars();
            float maxY = OsdLayout.GRID_ROWS - type.getHeightLines();
            x = Math.max(0, Math.min(maxX, x));
            y = Math.max(0, Math.min(maxY, y));
            OsdElement elem = new OsdElement(name, x, y, visible);
            if (obj.has("customText")) {
                elem.setCustomText(obj.get("customText").getAsString());
            }
            layout.setElement(name, elem);
        }
        return layout;
    }

    private static String sanitizeFilename(String name) {
        if (name == null || name.isBlank()) return "DRONE";
        // Every character other than letters, digits, underscore and hyphen becomes an underscore,
        // including spaces and path separators; null or blank gives DRONE.
        return name.replaceAll("[^a-zA-Z0-9_\\-]", "_").trim();
    }
}

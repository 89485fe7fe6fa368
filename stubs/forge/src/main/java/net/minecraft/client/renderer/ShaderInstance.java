// Stand-in for Minecraft 1.20.1's ShaderInstance (SRG names): reads the shader's JSON for its uniforms; compiles nothing.
package net.minecraft.client.renderer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final String name;
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
        this.name = location.m_135827_().equals("minecraft") ? location.m_135815_() : location.toString();
        ResourceLocation json = new ResourceLocation(location.m_135827_(), "shaders/core/" + location.m_135815_() + ".json");
        try (Reader reader = new InputStreamReader(provider.m_215593_(json).m_215507_(), StandardCharsets.UTF_8)) {
            JsonObject program = JsonParser.parseReader(reader).getAsJsonObject();
            if (program.has("uniforms")) {
                for (JsonElement uniform : program.getAsJsonArray("uniforms")) {
                    String uniformName = uniform.getAsJsonObject().get("name").getAsString();
                    // Only uniform names are read; the game also builds each uniform from its
                    // type, count and default values, and compiles the vertex and fragment
                    // programs.
                    uniforms.put(uniformName, new Uniform(uniformName));
                }
            }
        } catch (RuntimeException e) {
            throw new IOException("Invalid shader " + json, e);
        }
    }

    public String m_173365_() { return name; }
    /** apply: binds the program and uploads its uniforms; the stand-in has no GL program to bind. */
    public void m_173363_() {}
    public Uniform m_173348_(String uniformName) { return uniforms.get(uniformName); }
}

/*
 * Rewrites the GLSL text that ShaderLoader.getShaderSource returns for four block-layer shaders
 * before the caller gets it. For a matching .vsh it adds three outputs and fills them from the
 * vertex's light coordinate and position at the end of main. For the matching .fsh it adds the
 * same values as inputs, plus thermal uniforms and a hash helper, and splices in a branch that
 * writes a greyscale temperature colour and returns. Both patchers find main and pick variable
 * names by plain text search rather than by parsing. An exception keeps the unpatched source and
 * calls FallbackManager.forceScreenSpaceFallback.
 */
package com.meltanor.mixin.embeddium;

import com.meltanor.client.thermal.FallbackManager;

import me.jellysquid.mods.sodium.client.gl.shader.ShaderLoader;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Inject into ShaderLoader.getShaderSource to patch block layer vertex/fragment shaders.
 * Adds varying declarations, thermal uniforms and a thermal output branch.
 */
@Mixin(value = ShaderLoader.class, remap = false)
public class ShaderLoaderMixin {
    private static final Logger LOGGER = LoggerFactory.getLogger("meltanor.ShaderLoaderMixin");

    /**
     * These are exact paths without extension: meltanor$isBlockLayerShader appends ".vsh" or
     * ".fsh" and compares with equals, so other shaders whose paths merely start the same way are
     * left alone.
     */
    private static final String[] MELTANOR_BLOCK_LAYER_PREFIXES = {
        "blocks/block_layer_opaque",
        "blocks/block_layer_cutout",
        "blocks/block_layer_cutout_mipped",
        "blocks/block_layer_translucent"
    };

    /**
     * Set on the first successful vertex patch so the success line is logged once, while every
     * later load is still patched; patchedFragment does the same for fragment shaders, and both
     * are static, shared by all calls.
     */
    private static boolean patchedVertex = false;

    private static boolean patchedFragment = false;

    /**
     * Runs at each return of getShaderSource; replacing the return value through cir is what hands
     * the patched text to the caller, so only this returned string changes.
     */
    @Inject(
        method = "getShaderSource",
        at = @At("RETURN"),
        cancellable = true,
        remap = false
    )
    private static void meltanor$onGetShaderSource(ResourceLocation name, CallbackInfoReturnable<String> cir) {
        String source = cir.getReturnValue();
        if (source == null || source.isEmpty()) {
            return;
        }

        String path = name.m_135815_();

        // Patch vertex shaders for all block layers
        if (name.m_135827_().equals("sodium") && meltanor$isBlockLayerShader(path, ".vsh")) {
            try {
                // setReturnValue comes after the patch call, so if patching throws, the caller
                // still gets the original source and only the fallback request is made.
                String patched = meltanor$patchVertexShader(source);
                cir.setReturnValue(patched);
                if (!patchedVertex) {
                    LOGGER.info("[THERMAL] Successfully patched Embeddium block layer vertex shader: {}", name);
                    patchedVertex = true;
                }
            } catch (Exception e) {
                LOGGER.error("[THERMAL] Failed to patch Embeddium vertex shader: {}", name, e);
                FallbackManager.forceScreenSpaceFallback("Failed to patch Embeddium vertex shader");
            }
        }
        // Patch fragment shaders for all block layers
        else if (name.m_135827_().equals("sodium") && meltanor$isBlockLayerShader(path, ".fsh")) {
            try {
                String patched = meltanor$patchFragmentShader(source);
                cir.setReturnValue(patched);
                if (!patchedFragment) {
                    LOGGER.info("[THERMAL] Successfully patched Embeddium block layer fragment shader: {}", name);
                    patchedFragment = true;
                }
            } catch (Exception e) {
                LOGGER.error("[THERMAL] Failed to patch Embeddium fragment shader: {}", name, e);
                FallbackManager.forceScreenSpaceFallback("Failed to patch Embeddium fragment shader");
            }
        }
    }

    /**
     * Example: "blocks/block_layer_cutout_mipped.vsh" with ".vsh" passes endsWith and equals the
     * third prefix plus ".vsh", so true; "blocks/block_layer_cutout.fsh" with ".vsh" fails the
     * first check.
     */
    private static boolean meltanor$isBlockLayerShader(String path, String extension) {
        if (!path.endsWith(extension)) {
            return false;
        }
        for (String prefix : MELTANOR_BLOCK_LAYER_PREFIXES) {
            if (path.equals(prefix + extension)) {
                return true;
            }
        }
        return false;
    }

    private static String meltanor$patchVertexShader(String source) {
        // Find "void main()" and inject varying declarations BEFORE it
        int mainIdx = source.indexOf("void main()");
        if (mainIdx == -1) {
            throw new RuntimeException("Could not find void main() in vertex shader");
        }

        // Build injection pieces
        String decls = """

out float v_FpvBlockLight;
out float v_FpvSkyLight;
out vec3 v_FpvWorldPos;

""";

        // Find end of void main() function to inject assignments
        String beforeMain = source.substring(0, mainIdx);
        String afterMain = source.substring(mainIdx);

        // Find closing brace of main; assignments are inserted before it
        int lastBrace = afterMain.lastIndexOf('}');
        if (lastBrace == -1) {
            throw new RuntimeException("Could not find closing brace of main() in vertex shader");
        }

        // Find the light coord variable name
        String lightCoordVar = "_vert_tex_light_coord";
        if (!source.contains(lightCoordVar)) {
            if (source.contains("a_LightCoord")) {
                lightCoordVar = "a_LightCoord";
            } else {
                LOGGER.warn("[THERMAL] Unknown light coord variable in vertex shader, defaulting to _vert_tex_light_coord");
            }
        }

        // Find position variable
        String posVar = "_vert_position";
        if (!source.contains(posVar)) {
            if (source.contains("position")) {
                posVar = "position";
            } else if (source.contains("a_Position")) {
                posVar = "a_Position";
            } else {
                LOGGER.warn("[THERMAL] Unknown position variable in vertex shader, defaulting to _vert_position");
            }
        }

        // Each light component is divided by 256 and clamped to [0, 1]: an x of 128 gives 0.5, 240
        // gives 0.9375, and 256 or more gives 1.0.
        String assignments = "\n    v_FpvWorldPos = " + posVar + ";\n"
            + "    v_FpvBlockLight = clamp(float(" + lightCoordVar + ".x) / 256.0, 0.0, 1.0);\n"
            + "    v_FpvSkyLight = clamp(float(" + lightCoordVar + ".y) / 256.0, 0.0, 1.0);\n";

        String mainBody = afterMain.substring(0, lastBrace);
        String rest = afterMain.substring(lastBrace);

        return beforeMain + decls + mainBody + assignments + rest;
    }

    private static String meltanor$patchFragmentShader(String source) {
        // Find "void main()" and inject declarations BEFORE it
        int mainIdx = source.indexOf("void main()");
        if (mainIdx == -1) {
            throw new RuntimeException("Could not find void main() in fragment shader");
        }

        // Declarations: varyings + uniforms + hash function
        String decls = """

in float v_FpvBlockLight;
in float v_FpvSkyLight;
in vec3 v_FpvWorldPos;

uniform int u_FpvThermalActive;
uniform sampler2D u_FpvThermalTex;
uniform float u_FpvGameTime;
uniform float u_FpvBiomeTemp;
uniform float u_FpvAmbientTemp;
uniform float u_FpvWeatherMod;
uniform int u_FpvFrameCount;

float meltanor_hash(vec2 p) {
    return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453);
}

""";

        // The inputs added here must match the vertex outputs in name and type, since the stages
        // link by name; the uniforms are only declared, and nothing in this class sets them.
        String beforeMain = source.substring(0, mainIdx);
        String afterMain = source.substring(mainIdx);

        // Find closing brace of main
        int lastBrace = afterMain.lastIndexOf('}');
        if (lastBrace == -1) {
            throw new RuntimeException("Could not find closing brace of main() in fragment shader");
        }

        // Out color variable - check multiple names
        String outVar = "out_Color";
        if (!source.contains(outVar)) {
            if (source.contains("fragColor")) {
                outVar = "fragColor";
            } else if (source.contains("gl_FragColor")) {
                outVar = "gl_FragColor";
            } else {
                LOGGER.warn("[THERMAL] Unknown fragment output variable, defaulting to out_Color");
            }
        }

        // Texture coordinate variable - v_TexCoord or texCoord0
        String texCoordVar = "v_TexCoord";
        if (!source.contains(texCoordVar)) {
            if (source.contains("texCoord0")) {
                texCoordVar = "texCoord0";
            } else {
                LOGGER.warn("[THERMAL] Unknown texture coordinate variable, defaulting to v_TexCoord");
            }
        }

        // Fog function - _linearFog() or a _fog() call whose arguments are reused.
        // If neither can be used, a fog call is built from the distance variable,
        // or the thermal color is passed through unchanged.
        String fogCall = null;
        // Only the presence of _linearFog is checked; its real arguments are not read, and the
        // call written always uses v_FragDistance, u_FogColor, u_FogStart and u_FogEnd.
        if (source.contains("_linearFog")) {
            int fogIdx = source.indexOf("_linearFog");
            int endLine = source.indexOf("\n", fogIdx);
            if (endLine != -1) {
                // Assume the standard _linearFog(color, distance, fogColor, start, end) signature
                fogCall = "_linearFog(thermalColor, v_FragDistance, u_FogColor, u_FogStart, u_FogEnd)";
            }
        } else if (source.contains("_fog")) {
            // The first "_fog" and the first parentheses after it supply the arguments; the first
            // is replaced by thermalColor and the rest are copied trimmed, e.g. "_fog(color,
            // v_FragDistance, u_FogColor)" becomes "_fog(thermalColor,v_FragDistance,u_FogColor)".
            // A single argument leaves fogCall null.
            int fogIdx = source.indexOf("_fog");
            int openParen = source.indexOf("(", fogIdx);
            int closeParen = source.indexOf(")", openParen);
            if (openParen != -1 && closeParen != -1) {
                String args = source.substring(openParen + 1, closeParen);
                String[] argArray = args.split(",");
                if (argArray.length >= 2) {
                    StringBuilder sb = new StringBuilder("_fog(thermalColor");
                    for (int i = 1; i < argArray.length; i++) {
                        sb.append(",").append(argArray[i].trim());
                    }
                    sb.append(")");
                    fogCall = sb.toString();
                }
            }
        }
        // Reached when no usable fog call was found; if u_FogColor never appears, the thermal
        // colour is written without fog.
        if (fogCall == null) {
            // Determine the distance variable name
            String distVar = "v_FragDistance";
            if (!source.contains(distVar)) {
                if (source.contains("v_Distance")) {
                    distVar = "v_Distance";
                } else if (source.contains("vertexDistance")) {
                    distVar = "vertexDistance";
                }
            }
            if (source.contains("u_FogColor")) {
                fogCall = "_linearFog(thermalColor, " + distVar + ", u_FogColor, u_FogStart, u_FogEnd)";
            } else {
                fogCall = "thermalColor";
            }
        }

        // Build thermal branch writing the fogged thermal color to the output
        String thermalCalc = """

    if (u_FpvThermalActive == 1) {
        ivec2 meltanorThermalSize = textureSize(u_FpvThermalTex, 0);
        ivec2 meltanorThermalTexel = clamp(ivec2(TEX_COORD_VAR * vec2(meltanorThermalSize)), ivec2(0), meltanorThermalSize - ivec2(1));
        vec4 thermalData = texelFetch(u_FpvThermalTex, meltanorThermalTexel, 0);
        float baseTemp = thermalData.r;
        float emissivity = thermalData.g;
        float matType = thermalData.b;
        float thermalMass = thermalData.a;

        if (thermalMass < 0.01) {
            discard;
        }

        if (emissivity < 0.02) {
            baseTemp = 0.12;
            emissivity = 0.90;
            matType = 0.0;
        }

        float blockHeat = pow(v_FpvBlockLight, 1.5) * 0.65;
        float T_apparent = 0.0;

        float roofCool = 0.0;

        if (matType > 0.6 && matType < 0.9) {
            // Water
            float wave = meltanor_hash(TEX_COORD_VAR * 50.0 + vec2(float(u_FpvFrameCount) * 0.01)) * 0.02;
            T_apparent = baseTemp + wave;
            T_apparent = mix(T_apparent, 1.0, blockHeat);
            T_apparent = T_apparent - roofCool;
        } else if (matType > 0.1 && matType < 0.4) {
            // Glass
            T_apparent = baseTemp;
        } else {
            // Normal / Metal / Fire
            float sunAngle = (u_FpvGameTime - 0.25) * 2.0 * 3.14159265;
            bool isMetal = (matType > 0.4 && matType < 0.6);
            float solarCoeff = isMetal ? 0.45 : 0.18;
            float solarHeat = v_FpvSkyLight * u_FpvWeatherMod * solarCoeff * 0.25;
            float dayFactor = max(0.0, cos((u_FpvGameTime - 0.25) * 2.0 * 3.14159265));
            float metalRetained = isMetal ? dayFactor * 0.18 : 0.0;
            float T_surface = mix(baseTemp, 1.0, blockHeat);
            T_surface = T_surface + solarHeat + metalRetained;
            T_surface = T_surface - roofCool;
            float envReflection = u_FpvAmbientTemp;
            T_apparent = mix(envReflection, T_surface, emissivity);
        }

        T_apparent = clamp(T_apparent, 0.0, 1.0);
        vec4 thermalColor = vec4(T_apparent, T_apparent, T_apparent, 1.0);
        OUT_COLOR_VAR = FOG_CALL;
        return;
    }
""".replace("TEX_COORD_VAR", texCoordVar).replace("OUT_COLOR_VAR", outVar).replace("FOG_CALL", fogCall);

        // The branch reads r, g, b, a of u_FpvThermalTex as base temperature, emissivity, material
        // type and thermal mass, at the texture coordinate scaled to texel size and clamped to the
        // edges. Mass below 0.01 discards; emissivity below 0.02 is replaced by fixed defaults.
        // Type 0.6–0.9 is water, 0.1–0.4 glass, 0.4–0.6 metal, else normal. Example, normal block
        // at full block light: blockHeat = 0.65, so base 0.2 becomes 0.2 + 0.8 * 0.65 = 0.72
        // before solar heat, then is blended toward u_FpvAmbientTemp by emissivity.
        String mainBody = afterMain.substring(0, lastBrace);
        String rest = afterMain.substring(lastBrace);

        String patchedMainBody = meltanor$injectThermalBeforeDiscard(mainBody, thermalCalc);

        return beforeMain + decls + patchedMainBody + rest;
    }

    /**
     * Inserts the branch after the ';' ending the statement with the first "texture(" in main;
     * because the branch returns, the rest of main runs only when u_FpvThermalActive is not 1.
     * With no such call or no ';' after it, the branch is appended at the end of main's body
     * instead.
     */
    private static String meltanor$injectThermalBeforeDiscard(String mainBody, String thermalCalc) {
        int textureCall = mainBody.indexOf("texture(");
        if (textureCall == -1) {
            LOGGER.warn("[THERMAL] Could not find texture() in Embeddium fragment shader; appending thermal branch");
            return mainBody + thermalCalc;
        }
        int semicolon = mainBody.indexOf(';', textureCall);
        if (semicolon == -1) {
            LOGGER.warn("[THERMAL] Could not find texture() statement end in Embeddium fragment shader; appending thermal branch");
            return mainBody + thermalCalc;
        }
        return mainBody.substring(0, semicolon + 1) + thermalCalc + mainBody.substring(semicolon + 1);
    }

}

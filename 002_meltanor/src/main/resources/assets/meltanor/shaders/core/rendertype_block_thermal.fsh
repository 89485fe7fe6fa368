#version 150

// Sampler0 holds the thermal atlas while thermal is on (R temperature, G emissivity,
// B material, A thermal mass); the heat model is the one patched into Embeddium's block shaders.

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform float FogStart;
uniform float FogEnd;
uniform vec4 FogColor;

uniform int thermalOn;
uniform float gameTime;
uniform float biomeTemp;
uniform float weatherMod;
uniform float agcMin;
uniform float agcMax;
uniform float ambientTemp;
uniform float atmosphericAbsorption;
uniform int frameCount;
uniform float entityTemp;

in float vertexDistance;
in vec4 vertexColor;
in vec2 texCoord0;
in float blockLight;
in float skyLight;

out vec4 fragColor;

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453);
}

vec4 fog(vec4 color) {
    if (vertexDistance <= FogStart) return color;
    float f = vertexDistance < FogEnd ? smoothstep(FogStart, FogEnd, vertexDistance) : 1.0;
    return vec4(mix(color.rgb, FogColor.rgb, f * FogColor.a), color.a);
}

void main() {
    if (thermalOn == 1) {
        ivec2 size = textureSize(Sampler0, 0);
        vec4 data = texelFetch(Sampler0, clamp(ivec2(texCoord0 * vec2(size)), ivec2(0), size - ivec2(1)), 0);
        float baseTemp = data.r;
        float emissivity = data.g;
        float matType = data.b;
        if (data.a < 0.01) discard;
        if (emissivity < 0.02) {
            baseTemp = 0.12;
            emissivity = 0.90;
            matType = 0.0;
        }
        float blockHeat = pow(blockLight, 1.5) * 0.65;
        float t;
        if (matType > 0.6 && matType < 0.9) {
            // Water
            float wave = hash(texCoord0 * 50.0 + vec2(float(frameCount) * 0.01)) * 0.02;
            t = mix(baseTemp + wave, 1.0, blockHeat);
        } else if (matType > 0.1 && matType < 0.4) {
            // Glass
            t = baseTemp;
        } else {
            // Normal, metal, fire
            bool isMetal = matType > 0.4 && matType < 0.6;
            float solarHeat = skyLight * weatherMod * (isMetal ? 0.45 : 0.18) * 0.25;
            float dayFactor = max(0.0, cos((gameTime - 0.25) * 2.0 * 3.14159265));
            float surface = mix(baseTemp, 1.0, blockHeat) + solarHeat + (isMetal ? dayFactor * 0.18 : 0.0);
            t = mix(ambientTemp, surface, emissivity);
        }
        t = clamp(t, 0.0, 1.0);
        fragColor = fog(vec4(t, t, t, 1.0));
        return;
    }
    vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    if (color.a < 0.1) discard;
    fragColor = fog(color);
}

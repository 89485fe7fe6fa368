#version 150

// While thermal is on every entity shows at entityTemp; its texture only cuts the outline.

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

out vec4 fragColor;

vec4 fog(vec4 color) {
    if (vertexDistance <= FogStart) return color;
    float f = vertexDistance < FogEnd ? smoothstep(FogStart, FogEnd, vertexDistance) : 1.0;
    return vec4(mix(color.rgb, FogColor.rgb, f * FogColor.a), color.a);
}

void main() {
    vec4 color = texture(Sampler0, texCoord0);
    if (color.a < 0.1) discard;
    if (thermalOn == 1) {
        fragColor = fog(vec4(vec3(clamp(entityTemp, 0.0, 1.0)), 1.0));
        return;
    }
    fragColor = fog(color * vertexColor * ColorModulator);
}

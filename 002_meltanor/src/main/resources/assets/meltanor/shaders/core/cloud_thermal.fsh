#version 150

// Clouds read colder than the ambient air; their texture keeps the shape and opacity.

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

void main() {
    vec4 color = texture(Sampler0, texCoord0) * vertexColor * ColorModulator;
    if (color.a < 0.1) discard;
    if (thermalOn == 1) color.rgb = vec3(clamp(ambientTemp * 0.5, 0.0, 1.0));
    float f = vertexDistance <= FogStart ? 0.0 : (vertexDistance < FogEnd ? smoothstep(FogStart, FogEnd, vertexDistance) : 1.0);
    fragColor = vec4(mix(color.rgb, FogColor.rgb, f * FogColor.a), color.a);
}

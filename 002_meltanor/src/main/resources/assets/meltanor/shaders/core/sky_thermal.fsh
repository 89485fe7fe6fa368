#version 150

// The open sky reads cold: a quarter of the ambient temperature.

uniform vec4 ColorModulator;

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

out vec4 fragColor;

void main() {
    if (thermalOn == 1) {
        fragColor = vec4(vec3(clamp(ambientTemp * 0.25, 0.0, 1.0)), 1.0);
        return;
    }
    fragColor = ColorModulator;
}

#version 150

// Automatic gain control: stretches the [agcMin, agcMax] temperature window over [0, 1].

uniform sampler2D Sampler0;
uniform float agcMin;
uniform float agcMax;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec3 c = texture(Sampler0, texCoord).rgb;
    fragColor = vec4(clamp((c - agcMin) / max(agcMax - agcMin, 0.001), 0.0, 1.0), 1.0);
}

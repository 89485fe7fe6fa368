#version 150

// Maps the grey temperature through the active palette's 256x1 LUT (Sampler1).

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    float t = clamp(texture(Sampler0, texCoord).r, 0.0, 1.0);
    fragColor = vec4(texture(Sampler1, vec2((t * 255.0 + 0.5) / 256.0, 0.5)).rgb, 1.0);
}

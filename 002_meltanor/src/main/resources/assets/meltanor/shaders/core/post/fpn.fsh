#version 150

// Fixed-pattern noise: a column pattern and a per-pixel pattern that stay the same every frame;
// a NUC (fpnReduction 1) clears it and it grows back as the reduction drifts to 0.

uniform sampler2D Sampler0;
uniform vec2 texSize;
uniform float fpnReduction;

in vec2 texCoord;
out vec4 fragColor;

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453);
}

void main() {
    vec3 c = texture(Sampler0, texCoord).rgb;
    vec2 pixel = floor(texCoord * texSize);
    float pattern = (hash(vec2(pixel.x, 0.0)) - 0.5) * 0.03 + (hash(pixel) - 0.5) * 0.015;
    fragColor = vec4(clamp(c + pattern * (1.0 - clamp(fpnReduction, 0.0, 1.0)), 0.0, 1.0), 1.0);
}

#version 150

// Lens look: slight barrel distortion and darkened edges.

uniform sampler2D Sampler0;
uniform vec2 texSize;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec2 p = texCoord * 2.0 - 1.0;
    vec2 q = p * vec2(texSize.x / texSize.y, 1.0);
    float r2 = dot(q, q);
    vec2 uv = (p * (1.0 + 0.04 * r2)) * 0.5 + 0.5;
    if (uv.x < 0.0 || uv.x > 1.0 || uv.y < 0.0 || uv.y > 1.0) {
        fragColor = vec4(0.0, 0.0, 0.0, 1.0);
        return;
    }
    float vignette = 1.0 - smoothstep(0.6, 1.6, r2) * 0.5;
    fragColor = vec4(texture(Sampler0, uv).rgb * vignette, 1.0);
}

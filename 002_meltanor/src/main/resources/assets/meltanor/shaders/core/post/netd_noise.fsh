#version 150

// Temporal sensor noise (NETD): a per-pixel offset that changes every frame.

uniform sampler2D Sampler0;
uniform int frameCount;
uniform vec2 texSize;

in vec2 texCoord;
out vec4 fragColor;

float hash(vec2 p) {
    return fract(sin(dot(p, vec2(127.1, 311.7))) * 43758.5453);
}

void main() {
    vec3 c = texture(Sampler0, texCoord).rgb;
    vec2 pixel = floor(texCoord * texSize);
    float n = hash(pixel + vec2(float(frameCount % 1024) * 17.0, float(frameCount % 997) * 29.0)) - 0.5;
    fragColor = vec4(clamp(c + n * 0.03, 0.0, 1.0), 1.0);
}

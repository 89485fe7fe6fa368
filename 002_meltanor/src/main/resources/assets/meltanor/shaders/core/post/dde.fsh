#version 150

// Digital detail enhancement: adds back the fine detail (image minus its local mean) at
// strength 0.2.

uniform sampler2D Sampler0;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec2 px = 1.0 / vec2(textureSize(Sampler0, 0));
    vec3 c = texture(Sampler0, texCoord).rgb;
    vec3 mean = vec3(0.0);
    for (int y = -1; y <= 1; y++) {
        for (int x = -1; x <= 1; x++) {
            mean += texture(Sampler0, texCoord + vec2(x, y) * px).rgb;
        }
    }
    mean /= 9.0;
    fragColor = vec4(clamp(c + (c - mean) * 0.2, 0.0, 1.0), 1.0);
}

#version 150

// passIndex 0: keeps what lies above threshold; 1 and 2: blur along direction.

uniform sampler2D Sampler0;
uniform int passIndex;
uniform vec2 direction;
uniform vec2 texSize;
uniform float threshold;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    if (passIndex == 0) {
        vec3 c = texture(Sampler0, texCoord).rgb;
        fragColor = vec4(max(c - threshold, 0.0) / max(1.0 - threshold, 0.001), 1.0);
        return;
    }
    vec2 step = direction / texSize;
    float w[5] = float[](0.227027, 0.194595, 0.121622, 0.054054, 0.016216);
    vec3 sum = texture(Sampler0, texCoord).rgb * w[0];
    for (int i = 1; i < 5; i++) {
        sum += texture(Sampler0, texCoord + step * float(i)).rgb * w[i];
        sum += texture(Sampler0, texCoord - step * float(i)).rgb * w[i];
    }
    fragColor = vec4(sum, 1.0);
}

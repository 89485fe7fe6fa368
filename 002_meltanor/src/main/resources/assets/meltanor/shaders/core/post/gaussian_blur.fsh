#version 150

// One direction of a separable 9-tap Gaussian blur.

uniform sampler2D Sampler0;
uniform vec2 direction;
uniform vec2 texSize;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec2 step = direction / texSize;
    float w[5] = float[](0.227027, 0.194595, 0.121622, 0.054054, 0.016216);
    vec3 sum = texture(Sampler0, texCoord).rgb * w[0];
    for (int i = 1; i < 5; i++) {
        sum += texture(Sampler0, texCoord + step * float(i)).rgb * w[i];
        sum += texture(Sampler0, texCoord - step * float(i)).rgb * w[i];
    }
    fragColor = vec4(sum, 1.0);
}

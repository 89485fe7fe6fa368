#version 150

// One direction of a depth-driven blur: the radius grows with the distance between the pixel's
// linear depth (Sampler1) and focusDistance, scaled by aperture.

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;
uniform vec2 direction;
uniform vec2 texSize;
uniform float focusDistance;
uniform float aperture;
uniform float nearPlane;
uniform float farPlane;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    float z = texture(Sampler1, texCoord).r * 2.0 - 1.0;
    float depth = 2.0 * nearPlane * farPlane / (farPlane + nearPlane - z * (farPlane - nearPlane));
    float radius = clamp(abs(depth - focusDistance) * aperture, 0.0, 1.0) * 8.0;
    vec2 step = direction / texSize * (radius / 4.0);
    float w[5] = float[](0.227027, 0.194595, 0.121622, 0.054054, 0.016216);
    vec3 sum = texture(Sampler0, texCoord).rgb * w[0];
    for (int i = 1; i < 5; i++) {
        sum += texture(Sampler0, texCoord + step * float(i)).rgb * w[i];
        sum += texture(Sampler0, texCoord - step * float(i)).rgb * w[i];
    }
    fragColor = vec4(sum, 1.0);
}

#version 150

// Screen-space thermal look when the world shaders can't be used: a pseudo-temperature from the
// colour (bright and red-hot surfaces warmer), fading toward ambient with linear depth.

uniform sampler2D Sampler0;
uniform sampler2D Sampler1;
uniform float nearPlane;
uniform float farPlane;
uniform float ambientTemp;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec3 c = texture(Sampler0, texCoord).rgb;
    float luma = dot(c, vec3(0.299, 0.587, 0.114));
    float t = max(luma * 0.6, c.r - c.b);
    float z = texture(Sampler1, texCoord).r * 2.0 - 1.0;
    float depth = 2.0 * nearPlane * farPlane / (farPlane + nearPlane - z * (farPlane - nearPlane));
    t = mix(t, ambientTemp, clamp(depth / farPlane, 0.0, 1.0));
    fragColor = vec4(vec3(clamp(t, 0.0, 1.0)), 1.0);
}

#version 150

// The blurred bloom, added over the scene copy (additive blend in the JSON) at intensity.

uniform sampler2D Sampler0;
uniform float intensity;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    fragColor = vec4(texture(Sampler0, texCoord).rgb * intensity, 1.0);
}

#version 150

// Air absorbs heat: the image is pulled toward ambient temperature and slightly scattered, both
// by the absorption coefficient (higher in rain).

uniform sampler2D Sampler0;
uniform float absorption;
uniform float ambientTemp;
uniform vec2 texSize;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec2 px = 1.0 / texSize;
    vec3 c = texture(Sampler0, texCoord).rgb;
    vec3 around = (texture(Sampler0, texCoord + vec2(px.x, 0.0)).rgb + texture(Sampler0, texCoord - vec2(px.x, 0.0)).rgb
        + texture(Sampler0, texCoord + vec2(0.0, px.y)).rgb + texture(Sampler0, texCoord - vec2(0.0, px.y)).rgb) * 0.25;
    c = mix(c, around, clamp(absorption * 20.0, 0.0, 1.0));
    fragColor = vec4(mix(c, vec3(ambientTemp), clamp(absorption, 0.0, 1.0)), 1.0);
}

#version 150

uniform sampler2D DiffuseSampler;
uniform float Amount;
uniform float Grayscale;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec4 color = texture(DiffuseSampler, texCoord);
    float grey = dot(color.rgb, vec3(0.2126, 0.7152, 0.0722));
    fragColor = vec4(mix(color.rgb, vec3(grey), Amount * Grayscale), 1.0);
}

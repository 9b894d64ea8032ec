// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    public final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }
}

// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    public final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();

    public void m_118495_(ResourceLocation id, AbstractTexture texture) { textures.put(id, texture); }
}

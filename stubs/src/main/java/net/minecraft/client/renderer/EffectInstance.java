// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/** A shader program: its uniforms as declared in shaders/program/<name>.json (the shader itself is not compiled). */
public class EffectInstance {
    public final String name;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();

    public EffectInstance(ResourceManager resources, String name) throws IOException {
        this.name = name;
        ResourceLocation id = new ResourceLocation(name.contains(":") ? name : "minecraft:" + name);
        Map<?, ?> json = (Map<?, ?>) PostChain.read(resources, new ResourceLocation(id.m_135827_(), "shaders/program/" + id.m_135815_() + ".json"));
        for (Object entry : PostChain.list(json, "uniforms")) {
            Map<?, ?> uniform = (Map<?, ?>) entry;
            List<?> values = (List<?>) uniform.get("values");
            float[] floats = new float[values == null ? 1 : values.size()];
            for (int i = 0; values != null && i < floats.length; i++) floats[i] = ((Number) values.get(i)).floatValue();
            uniforms.put((String) uniform.get("name"), new Uniform((String) uniform.get("name"), floats));
        }
    }

    public Uniform m_108952_(String name) { return uniforms.get(name); }
}

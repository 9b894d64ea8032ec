/*
 * Swaps an entity's texture for a grayscale copy while MobStasis reports it frozen, and builds
 * each gray copy only once per source texture. A copy is made by reading the source image through
 * the resource manager, recoloring every pixel, and registering the result as a dynamic texture
 * under a new id.
 */
package dev.talmevia;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.LivingEntity;

public final class MobStasisClient {
    /**
     * Maps each source texture id to its gray id; a failed or missing source maps to itself, so it
     * is not retried and the normal texture is used.
     */
    private static final Map<ResourceLocation, ResourceLocation> gray = new HashMap<>();

    public static ResourceLocation texture(ResourceLocation id, LivingEntity entity) {
        if (!MobStasis.frozen(entity)) return id;
        return gray.computeIfAbsent(id, key -> {
            Minecraft minecraft = Minecraft.m_91087_();
            try {
                Optional<Resource> resource = minecraft.m_91098_().m_213713_(key);
                if (resource.isEmpty()) return key;
                NativeImage image;
                try (InputStream stream = resource.get().m_215507_()) {
                    image = NativeImage.m_85058_(stream);
                }
                for (int y = 0; y < image.m_85084_(); ++y) for (int x = 0; x < image.m_84982_(); ++x) {
                    int pixel = image.m_84985_(x, y);
                    // Rec. 709 luma weights, applied with the low byte as red, the middle byte as
                    // green and the third byte as blue; for example, opaque white gives 255 for
                    // all three.
                    int lum = (int) (0.2126 * (pixel & 255) + 0.7152 * (pixel >>> 8 & 255)
                            + 0.0722 * (pixel >>> 16 & 255));
                    // The alpha byte is kept, so transparent areas of the skin stay transparent.
                    image.m_84988_(x, y, (pixel & 0xFF000000) | lum | lum << 8 | lum << 16);
                }
                // Inside computeIfAbsent the new entry is not in the map yet, so the size equals
                // the number of earlier entries and gives each new id its own suffix.
                ResourceLocation result = TalmeVia.id("stasis/texture_" + gray.size());
                minecraft.m_91097_().m_118495_(result, new DynamicTexture(image));
                return result;
            } catch (IOException ignored) {
                return key;
            }
        });
    }

}

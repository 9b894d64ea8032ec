// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import javax.imageio.ImageIO;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/** Paints fills, fixed-width text and texture blits onto a java.awt image, through the pose stack's 2D transform. */
public class GuiGraphics {
    private static final Map<ResourceLocation, Optional<BufferedImage>> loaded = new HashMap<>();
    private static boolean awtText = true;
    private final Minecraft minecraft;
    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft, BufferedImage image) { this.minecraft = minecraft; this.image = image; }

    public BufferedImage image() { return image; }
    public PoseStack m_280168_() { return pose; }
    public int m_280182_() { return image.getWidth(); }
    public int m_280206_() { return image.getHeight(); }
    public void m_286007_(Runnable draw) { draw.run(); }

    private void paint(Consumer<Graphics2D> draw) {
        Graphics2D g = image.createGraphics();
        var m = pose.matrix();
        // Only the x/y scale, shear and translation of the pose matrix reach the image, so z
        // translation and rotations out of the screen plane have no effect here, unlike the game's
        // full 3D transform.
        g.setTransform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        try { draw.accept(g); } finally { g.dispose(); }
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        paint(g -> {
            g.setColor(new Color(color, true));
            g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        });
    }

    /** Text with its shadow, like the game's; returns the x after the text. */
    public int m_280488_(Font font, String text, int x, int y, int color) {
        int argb = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        int shadow = argb & 0xFF000000 | (argb & 0xFCFCFC) >> 2;
        if (minecraft != null) minecraft.frameText.add(text);
        text(text, x + 1, y + 1, shadow);
        text(text, x, y, argb);
        return x + text.length() * Font.CHAR_WIDTH;
    }

    private void text(String text, int x, int y, int argb) {
        paint(g -> {
            g.setColor(new Color(argb, true));
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == ' ') continue;
                // Every character advances Font.CHAR_WIDTH pixels, unlike the game's font, whose
                // glyphs differ in width.
                int cx = x + i * Font.CHAR_WIDTH;
                if (awtText) try {
                    g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
                    g.drawString(String.valueOf(c), cx, y + 7);
                    continue;
                } catch (Throwable noFonts) {
                    awtText = false;
                }
                // Once AWT fonts fail, awtText stays false for all later calls, and every
                // character becomes a plain filled block.
                g.fillRect(cx, y + 1, Font.CHAR_WIDTH - 1, 7);
            }
        });
    }

    /** Blits a region of a texture; a flat magenta rectangle when the texture is in neither the texture manager nor the assets. */
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth,
            int vHeight, int textureWidth, int textureHeight) {
        BufferedImage source = texture(texture);
        paint(g -> {
            if (source == null) {
                g.setColor(new Color(0xFFF800F8, true));
                g.fillRect(x, y, width, height);
                return;
            }
            double sx = source.getWidth() / (double) textureWidth, sy = source.getHeight() / (double) textureHeight;
            g.drawImage(source, x, y, x + width, y + height, (int) (u * sx), (int) (v * sy), (int) ((u + uWidth) * sx),
                (int) ((v + vHeight) * sy), null);
        });
    }

    private BufferedImage texture(ResourceLocation id) {
        if (minecraft != null && minecraft.m_91097_().textures.get(id) instanceof DynamicTexture dynamic) return dynamic.pixels.image;
        return loaded.computeIfAbsent(id, key -> {
            var resource = minecraft == null ? Optional.<net.minecraft.server.packs.resources.Resource>empty() : minecraft.m_91098_().m_213713_(key);
            if (resource.isEmpty()) return Optional.empty();
            try (InputStream in = resource.get().m_215507_()) {
                return Optional.of(NativeImage.m_85058_(in).image);
            } catch (Exception e) {
                return Optional.empty();
            }
        }).orElse(null);
    }
}

// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/** An image whose pixels are read and written as ABGR ints (red in the low byte), like the game's. */
public class NativeImage {
    public final BufferedImage image;

    public NativeImage(BufferedImage image) { this.image = image; }

    public static NativeImage m_85058_(InputStream stream) throws IOException {
        BufferedImage read = ImageIO.read(stream);
        if (read == null) throw new IOException("Could not load image: not a supported image");
        BufferedImage argb = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
        argb.getGraphics().drawImage(read, 0, 0, null);
        return new NativeImage(argb);
    }

    public int m_84982_() { return image.getWidth(); }
    public int m_85084_() { return image.getHeight(); }
    public int m_84985_(int x, int y) { return swap(image.getRGB(x, y)); }
    public void m_84988_(int x, int y, int abgr) { image.setRGB(x, y, swap(abgr)); }
    private static int swap(int c) { return c & 0xFF00FF00 | (c & 0xFF) << 16 | c >> 16 & 0xFF; }
}

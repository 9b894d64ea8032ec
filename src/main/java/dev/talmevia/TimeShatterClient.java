/*
 * Draws a client-only shatter effect. start records a nanoTime and plays the shatter sound. For
 * the next 0.85 s, render draws a fading tint and eleven branching cracks. shake, when its caller
 * passes in a camera event, jitters yaw, pitch and roll for 0.55 s. cracks draws a separate
 * growing set of radial cracks from a caller-supplied progress value, and every stroke goes
 * through line.
 */
package dev.talmevia;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

@Mod.EventBusSubscriber(modid = "sakuya", value = Dist.CLIENT)
public final class TimeShatterClient {
    /**
     * A value of 0 means start was never called; render and shake both check this.
     */
    private static long started;

    public static void start() {
        started = System.nanoTime();
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SakuyaContent.SHATTER_SOUND.get(), 1F, 0.65F));
    }

    @SubscribeEvent
    public static void render(RenderGuiEvent.Post event) {
        // Progress runs from 0 to 1 over 850 ms, so 425 ms gives 0.5.
        var progress = (System.nanoTime() - started) / 850_000_000D;
        if (started == 0L || progress >= 1D || progress < 0D) return;

        var draw = event.getGuiGraphics();
        draw.m_286007_(() -> renderFacets(draw, progress));
    }

    private static void renderFacets(GuiGraphics draw, double progress) {
        int width = draw.m_280182_(), height = draw.m_280206_();
        double cx = width * 0.5D, cy = height * 0.46D;
        double length = Math.hypot(width, height);
        // Alpha falls quadratically: at progress 0.5 it is 210 * 0.25, cast down to 52.
        int alpha = (int) (210D * (1D - progress) * (1D - progress));
        // Keeps the constant's RGB bytes and puts the computed alpha in the top byte.
        int core = 0xFFDCF4FF & 0x00FFFFFF | alpha << 24;
        // The full-screen tint starts at alpha 28 and fades linearly.
        draw.m_280509_(0, 0, width, height, (int) (28D * (1D - progress)) << 24 | 0x00B7E5FF);

        for (int i = 0; i < 11; i++) {
            // Eleven evenly spaced spokes are nudged by sine terms of their index, so the pattern
            // is irregular but identical every frame.
            double angle = i * Math.PI * 2D / 11D + 0.12D * Math.sin(i * 3D);
            double bend = angle + 0.13D * Math.sin(i + 1D);
            // Spoke origins drift outward from the centre, reaching 70 px as progress nears 1.
            double shard = progress * progress * 70D;
            double ox = cx + Math.cos(angle) * shard, oy = cy + Math.sin(angle) * shard;
            double mx = ox + Math.cos(bend) * length * 0.21D, my = oy + Math.sin(bend) * length * 0.21D;
            double ex = ox + Math.cos(angle) * length, ey = oy + Math.sin(angle) * length;
            line(draw, ox, oy, mx, my, core);
            line(draw, mx, my, ex, ey, core);
            line(draw, mx, my, mx + Math.cos(angle + 0.65D) * length * 0.11D,
                    my + Math.sin(angle + 0.65D) * length * 0.11D, core);
            // Only even indices get the extra split line, which is 6 of the 11 spokes.
            if (i % 2 == 0) {
                double splitX = cx + Math.cos(angle + 0.55D) * length * 0.27D + Math.cos(angle) * shard;
                double splitY = cy + Math.sin(angle + 0.55D) * length * 0.27D + Math.sin(angle) * shard;
                line(draw, mx, my, splitX, splitY, core);
            }
        }
    }

    public static void shake(ViewportEvent.ComputeCameraAngles event) {
        double time = (System.nanoTime() - started) / 1_000_000_000D;
        // The fade falls linearly to zero at 0.55 s, so at 0.275 s it is 0.5.
        if (started == 0L || time < 0D || time > 0.55D) return;
        double fade = 1D - time / 0.55D;
        event.setYaw(event.getYaw() + (float) (Math.sin(time * 91D) * 1.4D * fade));
        event.setPitch(event.getPitch() + (float) (Math.cos(time * 73D) * 1.1D * fade));
        event.setRoll(event.getRoll() + (float) (Math.sin(time * 67D) * 0.8D * fade));
    }

    public static void cracks(GuiGraphics draw, float progress) {
        draw.m_286007_(() -> cracksBatched(draw, progress));
    }

    static void cracksBatched(GuiGraphics draw, float progress) {
        int width = draw.m_280182_(), height = draw.m_280206_();
        double cx = width * 0.5D, cy = height * 0.5D;
        double length = Math.hypot(width, height) * 0.5D;
        // The crack count grows with progress: 0.5 gives 8 cracks and 1 gives 16.
        int count = (int) (progress * 16F);
        for (int i = 0; i < count; i++) {
            // Crack i points at i times a fixed angle step, so each new crack lands in a different
            // direction.
            double angle = i * 2.399963D;
            double ex = cx + Math.cos(angle) * length * progress;
            double ey = cy + Math.sin(angle) * length * progress;
            line(draw, cx, cy, ex, ey, 0x99DDF5FF);
            line(draw, ex, ey, ex + Math.cos(angle + 0.8D) * length * 0.12D,
                    ey + Math.sin(angle + 0.8D) * length * 0.12D, 0x77DDF5FF);
        } 
    }

    private static void line(GuiGraphics draw, double x0, double y0, double x1, double y1, int color) {
        double dx = x1 - x0, dy = y1 - y0;
        double length = Math.hypot(dx, dy);
        // Near-zero lengths are skipped, since there would be nothing to fill.
        if (length < 0.001D) return;
        var pose = draw.m_280168_();
        pose.m_85836_();
        // The finally block pops the pose even if drawing throws, keeping the pose stack balanced.
        try {
            pose.m_85837_(x0, y0, 0D);
            pose.m_252781_(new Quaternionf().rotationZ((float) Math.atan2(dy, dx)));
            // The line is a one-pixel-high fill along the rotated x axis, with its width rounded
            // up to whole pixels.
            draw.m_280509_(0, 0, (int) Math.ceil(length), 1, color);
        } finally {
            pose.m_85849_();
        }
    }
}

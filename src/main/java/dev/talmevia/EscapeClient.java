/*
 * Runs the client half of breaking out of stopped time by rapid clicking. While the local player
 * is frozen and no cutscene plays, tick keeps an EscapeScreen open and hud draws the prompt, the
 * click count, fading ripple rings and cracks. Clicks from that screen, or from mouse when no
 * screen is open, go through click, which throttles them, records a ripple and sends a request for
 * the current session. receive applies server updates and, once the server frees this player in
 * the matching session, releases the player, closes the screen and drops the ripples shared by
 * click, tick, hud and effects.
 */
package dev.talmevia;

import java.util.ArrayDeque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client side of the rapid-click escape from stopped time: screen, click ripples and HUD prompt. */
@Mod.EventBusSubscriber(modid = "sakuya", value = Dist.CLIENT)
public final class EscapeClient {
    /**
     * A click ring: the nanoTime of the click and its position as fractions of screen width and
     * height.
     */
    private record Ripple(long time, double x, double y) { }
    private static final int MAX_RIPPLES = 8;
    private static final int RIPPLE_POINTS = 48;
    private static final long RIPPLE_LIFE_NANOS = 700_000_000L;
    private static final ArrayDeque<Ripple> ripples = new ArrayDeque<>();
    /**
     * nanoTime of the last accepted click; rejected clicks leave it unchanged, so only accepted
     * clicks set the throttle window.
     */
    private static long lastClick;

    public static void receive(TimeStopNetwork.EscapeState state) {
        var minecraft = Minecraft.m_91087_();
        LocalPlayer local = minecraft.f_91074_;
        // Every update is handed to TimeStopEscape, with null as the local UUID when there is no
        // player; the release below needs a local player, free set, the update naming this player
        // and its session equal to clientSession.
        TimeStopEscape.receive(state.session(), state.player(), state.count(), state.free(),
                local == null ? null : local.m_20148_());
        if (local == null || !state.free() || !state.player().equals(local.m_20148_())
                || state.session() != TimeStopEscape.clientSession) return;
        TimeStopRuntime.releaseEscaped(local);
        if (minecraft.f_91080_ instanceof EscapeScreen) minecraft.m_91152_(null);
        ripples.clear();
    }

    /** Records a ripple at the normalized position and asks the server to count the click. */
    public static void click(double mouseX, double mouseY) {
        long now = System.nanoTime();
        // Clicks closer than MIN_INTERVAL nanoseconds to the last accepted one are dropped before
        // any ripple or request.
        if (now - lastClick < TimeStopEscape.MIN_INTERVAL) return;
        lastClick = now;
        // Drops expired rings and, while the deque holds 8, the oldest, so after addLast it holds
        // at most 8.
        while (!ripples.isEmpty()
                && (ripples.size() >= MAX_RIPPLES
                || now - ripples.peekFirst().time() > RIPPLE_LIFE_NANOS)) ripples.removeFirst();
        ripples.addLast(new Ripple(now, mouseX, mouseY));
        TimeStopNetwork.requestEscape(TimeStopEscape.clientSession);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || SpeedTimeRuntime.clientExtra) return;
        var minecraft = Minecraft.m_91087_();
        boolean escaping = !TimeStopRuntime.clientCutscene && minecraft.f_91074_ != null
                && TimeStopRuntime.frozenPlayer(minecraft.f_91074_);
        // The screen is opened only when f_91080_ is null, so another open screen is left alone;
        // when not escaping, only an EscapeScreen is closed.
        if (escaping && minecraft.f_91080_ == null) minecraft.m_91152_(new EscapeScreen());
        else if (!escaping) {
            if (minecraft.f_91080_ instanceof EscapeScreen) minecraft.m_91152_(null);
            ripples.clear();
        }
    }

    @SubscribeEvent
    public static void mouse(InputEvent.MouseButton.Pre event) {
        var minecraft = Minecraft.m_91087_();
        if (TimeStopRuntime.clientCutscene || minecraft.f_91074_ == null || minecraft.f_91080_ != null
                || !TimeStopRuntime.frozenPlayer(minecraft.f_91074_)) return;
        if (event.getButton() != 0 && event.getButton() != 1) return;
        // Right-click returns uncancelled when a counter is available and a watch is held, leaving
        // it for the watch.
        if (event.getButton() == 1 && SakuyaMobRuntime.counterAvailable(minecraft.f_91074_)
                && WatchPowers.holding(minecraft.f_91074_)) return;
        // Action 1 is a GLFW press; with no screen open it counts as a click at the screen centre
        // and is cancelled so the press goes no further.
        if (event.getAction() == 1) {
            click(0.5D, 0.5D);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        var minecraft = Minecraft.m_91087_();
        if (TimeStopRuntime.clientCutscene || minecraft.f_91074_ == null
                || !TimeStopRuntime.frozenPlayer(minecraft.f_91074_)) return;
        if (minecraft.f_91080_ instanceof WatchScreen) return;
        GuiGraphics graphics = event.getGuiGraphics();
        int w = graphics.m_280182_(), h = graphics.m_280206_();
        long now = System.nanoTime();
        while (!ripples.isEmpty() && now - ripples.peekFirst().time() > RIPPLE_LIFE_NANOS) ripples.removeFirst();
        graphics.m_286007_(() -> effects(graphics, w, h, now));
        String label = "Time is stopped. Rapid-click to break free!";
        String count = TimeStopEscape.clientCount + " / " + TimeStopEscape.REQUIRED + " clicks in 3 seconds";
        graphics.m_280488_(minecraft.f_91062_, label, (w - minecraft.f_91062_.m_92895_(label)) / 2, h / 2 - 12,
                0xFFFFFFFF);
        graphics.m_280488_(minecraft.f_91062_, count, (w - minecraft.f_91062_.m_92895_(count)) / 2, h / 2 + 6,
                0xFFB5D8FF);
    }

    private static void effects(GuiGraphics graphics, int w, int h, long now) {
        for (var ripple : ripples) {
            double t = (now - ripple.time()) / (double) RIPPLE_LIFE_NANOS;
            int alpha = (int) (160.0D * (1.0D - t));
            int color = (alpha << 24) | 0x00BDEFFF;
            for (int point = 0; point < RIPPLE_POINTS; point++) {
                double angle = Math.PI * 2D * point / RIPPLE_POINTS;
                // Both axes scale the radius by w so the ring stays round; e.g. w = 400 at t = 0.5
                // gives a 70 px radius and alpha (int)(160 * 0.5) = 80.
                int x = (int) (w * ripple.x()) + (int) (Math.cos(angle) * t * w * 0.35D);
                int y = (int) (h * ripple.y()) + (int) (Math.sin(angle) * t * w * 0.35D);
                graphics.m_280509_(x, y, x + 2, y + 2, color);
            }
        }
        // Crack strength is clientCount / REQUIRED, capped at 1 once the count reaches REQUIRED.
        TimeShatterClient.cracksBatched(graphics,
                Math.min(1F, TimeStopEscape.clientCount / (float) TimeStopEscape.REQUIRED));
        // The dark panel spans 300 px across the centre, from h/2 - 24 to h/2 + 30, the band where
        // hud writes its lines at h/2 - 12 and h/2 + 6.
        graphics.m_280509_(w / 2 - 150, h / 2 - 24, w / 2 + 150, h / 2 + 30, 0x80203040);
    }

}

/*
 * Plays a client-side battle theme and keeps the game's own music silent while it runs. `state`
 * sets whether battle is active. At the end of each client tick, `tick` stops the music manager
 * while the theme is wanted or still fading, and queues a new Theme when none is playing. Theme
 * eases its own volume each sound tick and stops itself when the track ends or a fade-out reaches
 * silence.
 */
package dev.talmevia;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sakuya", value = Dist.CLIENT)
public final class BattleMusic {
    private static boolean active;
    private static Theme theme;

    /**
     * Stays true after battle ends until the theme's fade-out completes, so vanilla music cannot
     * cut in mid-fade.
     */
    public static boolean suppress() {
        return active || theme != null && !theme.finished;
    }

    public static void state(boolean value) {
        active = value;
        // The theme is dropped at once only when no world is loaded; otherwise it is left to fade
        // out in its own tick.
        if (!value && theme != null && Minecraft.m_91087_().f_91073_ == null) {
            theme.finish();
            theme = null;
        }
        if (value) {
            Minecraft.m_91087_().m_91397_().m_120186_();
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || SpeedTimeRuntime.clientExtra) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            state(false);
        }
        if (suppress()) {
            minecraft.m_91397_().m_120186_();
        }
        // A finished theme is replaced, so the track restarts after its 173.44 s end for as long
        // as battle stays active.
        if (active && (theme == null || theme.finished)) {
            theme = new Theme();
            minecraft.m_91106_().m_120367_(theme);
        }
    }

    private static final class Theme extends AbstractTickableSoundInstance {
        final long started = System.nanoTime();
        boolean finished;

        Theme() {
            super(SakuyaContent.THEME_SOUND.get(), SoundSource.MUSIC, RandomSource.m_216327_());
            // Starts nearly silent so the per-tick volume ramp produces the fade-in.
            f_119573_ = 0.001F;
            f_119578_ = false;
            f_119582_ = true;
            f_119580_ = SoundInstance.Attenuation.NONE;
        }

        void finish() {
            finished = true;
            m_119609_();
        }

        @Override
        public void m_7788_() {
            double seconds = (System.nanoTime() - started) / 1_000_000_000.0;
            // Fades in and out over two seconds at either end of the 173.44 s track
            float target = active
                    ? (float) (0.65 * Math.min(1, Math.min(seconds / 2, Math.max(0, (173.44 - seconds) / 2))))
                    : 0.0F;
            // Volume moves at most 0.022 per tick toward the target; for example, rising from
            // 0.001 to 0.65 takes about 30 ticks.
            f_119573_ += Math.max(-0.022F, Math.min(0.022F, target - f_119573_));
            // Ends at the track length, or once a fade-out after battle has brought the volume
            // down to the starting floor.
            if (seconds >= 173.44 || !active && f_119573_ <= 0.001) {
                finished = true;
                m_119609_();
            }
        }
    }
}

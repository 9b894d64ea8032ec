/*
 * Applies the separate watch-effects volume setting to this mod's five watch sounds, both when a
 * sound starts (`scale`) and on every tick for sounds already playing (`tick`).
 */
package dev.talmevia;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.sounds.SoundSource;

public final class WatchAudio {
    static boolean isWatchSound(SoundInstance sound) {
        // Matches on the full namespaced sound id, so renaming a sound means editing this list.
        return switch (sound.m_7904_().toString()) {
            case "sakuya:sakuya_time_stop", "sakuya:sakuya_time_resume", "sakuya:sakuya_slow_start",
                    "sakuya:sakuya_recall", "sakuya:sakuya_clock_tick" -> true;
            default -> false;
        };
    }

    public static float scale(float volume, SoundInstance sound) {
        // The setting is a percentage clamped to 0–100: volume 0.8 at setting 50 gives 0.4.
        return isWatchSound(sound) ? volume * Math.max(0, Math.min(100, SettingsClient.watchSfxVolume)) / 100F : volume;
    }

    public static void tick(Map<SoundInstance, ChannelAccess.ChannelHandle> playing, boolean muffled) {
        Options options = Minecraft.m_91087_().f_91066_;
        for (Map.Entry<SoundInstance, ChannelAccess.ChannelHandle> active : playing.entrySet()) {
            SoundInstance sound = active.getKey();
            if (!isWatchSound(sound)) continue;
            // The category's option volume is applied to every category except MASTER, and the
            // product is clamped to 0–1 before the percentage is applied.
            float base = sound.m_7769_() * (sound.m_8070_() == SoundSource.MASTER ? 1F : options.m_92147_(sound.m_8070_()));
            float volume = scale(Math.max(0F, Math.min(1F, base)), sound);
            active.getValue().m_120154_(channel -> channel.m_83666_(volume));
        }
    }
}

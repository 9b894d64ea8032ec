/*
 * Works out one playback rate from the client's time effects and applies it on each tick call to
 * record-source sounds in the active map. Two identity sets of channel handles carry state between
 * calls: affected marks records whose pitch was changed, so they get their own pitch back when the
 * rate returns to 1, and paused marks records paused at rate 0, so they resume once it rises.
 */
package dev.talmevia;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.sounds.SoundSource;

/** Scales jukebox record pitch with the client's time effects and pauses records while time is stopped. */
public final class JukeboxTime {
    private static final Set<ChannelAccess.ChannelHandle> affected =
            Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Set<ChannelAccess.ChannelHandle> paused =
            Collections.newSetFromMap(new IdentityHashMap<>());

    /**
     * Outside time stop, slow time gives 1 / clientFactor (factor 2 gives 0.5) and speed time its
     * factor, only when jukeboxTimeEffects is on; during time stop that setting gates only the
     * slow-time scaling, and fully stopped gives 0.
     */
    public static float rate() {
        if (!TimeStopRuntime.clientActive()) {
            if (!SettingsClient.jukeboxTimeEffects) return 1F;
            if (SlowTimeRuntime.clientActive()) return 1F / SlowTimeRuntime.clientFactor;
            if (SpeedTimeRuntime.clientOwner != null) return SpeedTimeRuntime.clientFactor;
            return 1F;
        }
        if (TimeStopRuntime.clientStopped()) return 0F;
        return TimeStopRuntime.slowRate(TimeStopRuntime.clientWarmup)
                * (SettingsClient.jukeboxTimeEffects && SlowTimeRuntime.clientActive()
                ? 1F / SlowTimeRuntime.clientFactor : 1F);
    }

    public static void tick(Map<SoundInstance, ChannelAccess.ChannelHandle> active, boolean aggregate) {
        // Pruning comes first, even on aggregate calls, so handles of finished sounds do not build
        // up.
        affected.retainAll(active.values());
        paused.retainAll(active.values());
        if (aggregate) return;
        float rate = rate();
        for (var entry : active.entrySet()) {
            var sound = entry.getKey();
            var handle = entry.getValue();
            // Records only; at normal rate, only records changed earlier need restoring.
            if (sound.m_8070_() != SoundSource.RECORDS) continue;
            if (rate == 1F && !affected.contains(handle)) continue;
            // Clamp the record's own pitch before scaling it by the time rate.
            float base = Math.max(0.5F, Math.min(2.0F, sound.m_7783_()));
            boolean transform = rate != 1F;
            if (transform) affected.add(handle); else affected.remove(handle);
            boolean nextPaused = rate <= 0F;
            boolean wasPaused = !nextPaused && paused.remove(handle);
            if (nextPaused) paused.add(handle);
            // e.g. base 1.0 at rate 0.5 gives pitch 0.5; at rate 0 the 0.0001 floor is set while
            // the channel is paused.
            float target = Math.max(0.0001F, base * rate);
            handle.m_120154_(channel -> {
                channel.m_83650_(target);
                if (nextPaused) channel.m_83677_();
                else if (wasPaused) channel.m_83678_();
            });
        }
    }
}

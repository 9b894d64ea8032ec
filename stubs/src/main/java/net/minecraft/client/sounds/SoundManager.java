// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.sounds.SoundSource;

/** Records every sound played; keeps the playing ones with a channel and ticks the tickable ones. */
public class SoundManager {
    public final List<SoundInstance> played = new ArrayList<>();
    public final Map<SoundInstance, ChannelAccess.ChannelHandle> playing = new LinkedHashMap<>();
    private final Options options;

    public SoundManager(Options options) { this.options = options; }

    public void m_120367_(SoundInstance sound) {
        played.add(sound);
        Channel channel = new Channel();
        playing.put(sound, new ChannelAccess.ChannelHandle(channel));
        update(sound, channel);
    }

    private void update(SoundInstance sound, Channel channel) {
        float source = sound.m_8070_() == SoundSource.MASTER ? 1 : options.m_92147_(sound.m_8070_());
        channel.m_83666_(Math.max(0, Math.min(1, sound.m_7769_() * source)));
        channel.m_83650_(Math.max(0.5F, Math.min(2, sound.m_7783_())));
    }

    public void stop(SoundInstance sound) { playing.remove(sound); }

    public void tick(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : new ArrayList<>(playing.keySet())) {
            if (!(sound instanceof TickableSoundInstance tickable)) continue;
            if (!tickable.m_7801_()) tickable.m_7788_();
            if (tickable.m_7801_()) stop(sound);
            else update(sound, playing.get(sound).channel);
        }
    }

    /** Host: the sounds played so far with this location ("ns:path"). */
    public List<SoundInstance> played(String location) {
        return played.stream().filter(s -> s.m_7904_().toString().equals(location)).toList();
    }
}

// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class MusicManager {
    private final SoundManager sounds;
    public SoundInstance current;

    public MusicManager(SoundManager sounds) { this.sounds = sounds; }

    public void m_120186_() {
        if (current != null) sounds.stop(current);
        current = null;
    }
}

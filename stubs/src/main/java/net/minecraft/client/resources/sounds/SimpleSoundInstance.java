// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch, RandomSource random,
            boolean looping, SoundInstance.Attenuation attenuation, boolean relative) {
        super(location, source, random);
        f_119573_ = volume; this.pitch = pitch; f_119578_ = looping; f_119580_ = attenuation; f_119582_ = relative;
    }

    /** A UI sound: master source, no attenuation, relative to the listener. */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.m_11660_(), SoundSource.MASTER, volume, pitch, RandomSource.m_216327_(), false,
            SoundInstance.Attenuation.NONE, true);
    }
}

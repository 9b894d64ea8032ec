// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected final RandomSource random;
    protected float f_119573_ = 1, pitch = 1;
    protected boolean f_119578_, f_119582_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location; this.source = source; this.random = random;
    }

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) { this(sound.m_11660_(), source, random); }

    public ResourceLocation m_7904_() { return location; }
    public SoundSource m_8070_() { return source; }
    /**
     * This stub returns the stored factor as is, while the real class multiplies it by a value
     * sampled from the resolved sound; the pitch getter below does the same.
     */
    public float m_7769_() { return f_119573_; }
    public float m_7783_() { return pitch; }
    /** Host: looping, relative, attenuation. */
    public boolean looping() { return f_119578_; }
    public boolean relative() { return f_119582_; }
    public SoundInstance.Attenuation attenuation() { return f_119580_; }
}

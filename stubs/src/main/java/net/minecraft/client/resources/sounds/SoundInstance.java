// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    ResourceLocation m_7904_();
    SoundSource m_8070_();
    float m_7769_();
    float m_7783_();

    enum Attenuation { NONE, LINEAR }
}

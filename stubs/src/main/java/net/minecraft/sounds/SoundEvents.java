// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11687_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "entity.arrow.shoot"));
    public static final SoundEvent f_12019_ = SoundEvent.m_262824_(new ResourceLocation("minecraft", "entity.item.pickup"));
}

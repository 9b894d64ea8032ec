// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration, amplifier;
    private final boolean ambient, visible, showIcon;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true, true); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier;
        this.ambient = ambient; this.visible = visible; this.showIcon = showIcon;
    }
    public MobEffect m_19544_() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }
    /** Counts the duration down; false when it has run out. */
    public boolean tick() { return --duration > 0; }
    /** Merges a newer instance of the same effect: a higher amplifier or a longer duration wins. */
    public boolean update(MobEffectInstance other) {
        if (other.amplifier > amplifier || other.amplifier == amplifier && other.duration > duration) {
            amplifier = other.amplifier; duration = other.duration; return true;
        }
        return false;
    }

    public CompoundTag m_19555_(CompoundTag tag) {
        tag.m_128405_("Id", effect.id);
        tag.m_128405_("Duration", duration);
        tag.m_128405_("Amplifier", amplifier);
        tag.m_128379_("Ambient", ambient);
        tag.m_128379_("ShowParticles", visible);
        tag.m_128379_("ShowIcon", showIcon);
        return tag;
    }
    public static MobEffectInstance m_19560_(CompoundTag tag) {
        int id = tag.m_128451_("Id");
        if (!tag.m_128441_("Id") || id < 0 || id >= MobEffect.ALL.size()) return null;
        return new MobEffectInstance(MobEffect.ALL.get(id), tag.m_128451_("Duration"), tag.m_128451_("Amplifier"),
                tag.m_128471_("Ambient"), tag.m_128471_("ShowParticles"), tag.m_128471_("ShowIcon"));
    }
}

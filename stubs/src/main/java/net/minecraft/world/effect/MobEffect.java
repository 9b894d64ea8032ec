// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.effect;

import java.util.ArrayList;
import java.util.List;

public class MobEffect {
    static final List<MobEffect> ALL = new ArrayList<>();
    private final MobEffectCategory category;
    public final int color, id;

    public MobEffect(MobEffectCategory category, int color) { this.category = category; this.color = color; id = ALL.size(); ALL.add(this); }
    public MobEffectCategory m_19483_() { return category; }
}

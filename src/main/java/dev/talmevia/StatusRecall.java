/*
 * harmful is true when the entity's m_20094_ value is positive or any active effect is in the
 * HARMFUL category. cleanse removes each HARMFUL effect and then sets m_7311_ to 0.
 */
package dev.talmevia;

import java.util.List;

import net.minecraft.world.effect.MobEffectCategory;

public final class StatusRecall {
    public static boolean harmful(SakuyaEntity entity) {
        return entity.m_20094_() > 0
                || entity.m_21220_().stream().anyMatch(effect ->
                        effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL);
    }

    public static void cleanse(SakuyaEntity entity) {
        // Iterates over a copy because removing effects from the live collection while looping
        // over it could fail.
        for (var effect : List.copyOf(entity.m_21220_()))
            if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL)
                entity.m_21195_(effect.m_19544_());
        entity.m_7311_(0);
    }
}

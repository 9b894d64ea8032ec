/*
 * Fires a ring of knives from an unprovoked Sakuya when at least five living mobs are within five
 * blocks, and then waits out a cooldown. The cooldown counts down on every call, but the crowd
 * check runs only on every 20th call. No wave starts during a recall or while any time stop has an
 * owner.
 */
package dev.talmevia;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.AbstractArrow;

public final class PassiveKnifeWave {
    static final int KNIVES = 16, COOLDOWN = 100;

    public static void tick(SakuyaEntity sakuya) {
        if (sakuya.waveCooldown > 0) sakuya.waveCooldown--;
        // waveCheck throttles the scan, so the loaded-entity list is walked only once per 20
        // calls.
        if (++sakuya.waveCheck < 20) return;
        sakuya.waveCheck = 0;
        if (!sakuya.provoked.isEmpty() || sakuya.recallTick >= 0 || TimeStopRuntime.owner != null
                || sakuya.waveCooldown > 0 || !(sakuya.m_9236_() instanceof ServerLevel level)) return;

        int nearby = 0;
        // A squared distance of 25 or less means a radius of 5; counting stops at the fifth match.
        for (Entity entity : level.m_8583_()) if (entity != sakuya && entity instanceof Mob mob
                && mob.m_6084_() && SakuyaEntity.distanceSqr(sakuya, entity) <= 25 && ++nearby >= 5) break;
        if (nearby < 5) return;
        sakuya.waveCooldown = COOLDOWN;
        for (int i = 0; i < KNIVES; ++i) {
            // The 16 knives are spaced 22.5 degrees apart, spawn 0.6 blocks out at chest height,
            // and fly flat outward at speed 1.8 with no spread.
            double angle = Math.PI * 2 * i / KNIVES, x = Math.cos(angle), z = Math.sin(angle);
            KnifeEntity knife = new KnifeEntity(level, sakuya);
            knife.npcKnife = true;
            // Colors cycle through 0, 1 and 2 around the ring.
            knife.color = i % 3;
            knife.f_36705_ = AbstractArrow.Pickup.DISALLOWED; // Wave knives can't be picked up.
            knife.m_6034_(sakuya.m_20185_() + x * .6, sakuya.m_20186_() + 1.0, sakuya.m_20189_() + z * .6);
            knife.m_6686_(x, 0.0, z, 1.8f, 0f);
            level.m_7967_(knife);
        }
    }
}

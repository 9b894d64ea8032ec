/*
 * Runs time-themed specials for a SakuyaEntity fighting a player once her health is below half.
 * Each tick it records the target's position, 0.9 above its feet, keeping up to 21 entries. After
 * every 20 eligible ticks a roll starts MobStasis (5%, and only with zero stasis cooldown) or a
 * knife volley (10%). The volley is aimed at the oldest recorded position, which is 20 ticks old.
 * A volley spawns held knives, tracked as a Stage for 20 ticks, then releases them all at that
 * point. Stages and histories are kept in WeakHashMaps keyed by entity.
 */
package dev.talmevia;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;

public final class CombatSpecials {
    /**
     * Ties each sample to the target's UUID, so the history resets when the target changes.
     */
    private record Aim(UUID target, Vec3 position) {
    }

    private static final Map<SakuyaEntity, ArrayDeque<Aim>> history = new WeakHashMap<>();
    private static final Map<SakuyaEntity, Stage> stages = new WeakHashMap<>();

    private static final class Stage {
        final LivingEntity target;
        final Vec3 aim;
        final List<KnifeEntity> knives = new ArrayList<>();
        /**
         * Counts ticks since the volley spawned; release happens when it reaches 20.
         */
        int age;

        Stage(LivingEntity target, Vec3 aim) {
            this.target = target;
            this.aim = aim;
        }
    }

    public static void clear() {
        // Iterates over a copy because `cancel` removes entries from stages.
        for (SakuyaEntity sakuya : List.copyOf(stages.keySet())) {
            cancel(sakuya);
        }
        history.clear();
    }

    public static boolean casting(SakuyaEntity sakuya) {
        return stages.containsKey(sakuya);
    }

    public static void cancel(SakuyaEntity sakuya) {
        // Only knives still held are discarded; knives already released keep flying.
        Stage stage = stages.remove(sakuya);
        if (stage != null) {
            for (KnifeEntity knife : stage.knives) {
                if (knife.cinematicHold) {
                    knife.m_146870_();
                }
            }
        }
    }

    public static void tick(SakuyaEntity sakuya) {
        LivingEntity target = sakuya.m_5448_();
        ArrayDeque<Aim> aims = history.computeIfAbsent(sakuya, ignored -> new ArrayDeque<>());
        if (target == null || !sakuya.validTarget(target)) {
            aims.clear();
            cancel(sakuya);
            return;
        }
        if (!aims.isEmpty() && !aims.peekLast().target.equals(target.m_20148_())) {
            aims.clear();
        }
        // Keeps the target's positions over the last 21 ticks
        aims.addLast(new Aim(target.m_20148_(), new Vec3(target.m_20185_(), target.m_20186_() + 0.9, target.m_20189_())));
        while (aims.size() > 21) {
            aims.removeFirst();
        }
        Stage stage = stages.get(sakuya);
        if (stage != null) {
            // The volley aborts if the target changed, recall started or a time stop began.
            if (stage.target != target || sakuya.recallTick >= 0 || TimeStopRuntime.owner != null) {
                cancel(sakuya);
                return;
            }
            stage.age++;
            // Age is raised first, so knives stay held for 19 ticks and launch on the 20th at
            // speed 1.8 with no spread.
            if (stage.age < 20) {
                return;
            }
            for (KnifeEntity knife : stage.knives) {
                knife.cinematicHold = false;
                knife.m_6686_(
                        stage.aim.f_82479_ - knife.m_20185_(),
                        stage.aim.f_82480_ - knife.m_20186_(),
                        stage.aim.f_82481_ - knife.m_20189_(),
                        1.8F,
                        0.0F);
                knife.f_19864_ = true;
            }
            stages.remove(sakuya);
            return;
        }
        // Specials need a player target, health below half, and no recall, opening, intro, rest,
        // override, time stop or running stasis.
        if (!(target instanceof Player) || sakuya.m_21223_() >= sakuya.m_21233_() / 2.0F
                || sakuya.recallTick >= 0 || sakuya.openingPending || sakuya.openingTicks > 0
                || sakuya.introWait > 0 || sakuya.attackRest > 0 || sakuya.overrideLock > 0
                || TimeStopRuntime.owner != null || MobStasis.casting(sakuya)) {
            return;
        }
        // The clock advances only on eligible ticks, so a roll happens after 20 of them.
        sakuya.specialClock++;
        if (sakuya.specialClock < 20) {
            return;
        }
        sakuya.specialClock = 0;
        double roll = Math.random();
        if (sakuya.stasisCooldown == 0 && roll < 0.05) {
            MobStasis.start(sakuya, target, 3);
        } else if (aims.size() == 21 && roll >= 0.05 && roll < 0.15) {
            start(sakuya, target, aims.peekFirst().position, 2 + (int) (Math.random() * 3));
        }
    }

    static void start(SakuyaEntity sakuya, LivingEntity target, Vec3 aim, int count) {
        if (TimeStopRuntime.owner != null) {
            return;
        }
        Stage stage = new Stage(target, aim);
        stages.put(sakuya, stage);
        for (int index = 0; index < count; index++) {
            KnifeEntity knife = new KnifeEntity(sakuya.m_9236_(), sakuya);
            knife.npcKnife = true;
            knife.timeThrown = true;
            knife.volleyTarget = target.m_20148_();
            // Colours cycle 0, 1, 2 across the knives.
            knife.color = index % 3;
            knife.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            // Knives line up along x, 0.6 apart and centred on her, one block above eye height;
            // with count 3 the offsets are -0.6, 0 and 0.6.
            knife.m_6034_(
                    sakuya.m_20185_() + (index - (count - 1) / 2.0) * 0.6,
                    sakuya.m_20188_() + 1.0,
                    sakuya.m_20189_());
            // `shoot` runs first so the knife faces the aim point before its velocity is zeroed.
            knife.m_6686_(
                    aim.f_82479_ - knife.m_20185_(),
                    aim.f_82480_ - knife.m_20186_(),
                    aim.f_82481_ - knife.m_20189_(),
                    1.8F,
                    0.0F);
            // Held in place until the stage releases it
            knife.m_20256_(Vec3.f_82478_);
            knife.cinematicHold = true;
            sakuya.m_9236_().m_7967_(knife);
            stage.knives.add(knife);
        }
    }
}

/*
 * Reacts to combat events involving SakuyaEntity mobs and advances their per-tick combat state.
 * Attack and damage events both go through provoke, which records the attacking player, retargets
 * the mob, and may arm an opening sequence or end a slow window. Shield blocks of the mob's knives
 * count toward a strike from behind the player, which tick carries out. Each tick call delegates
 * to CombatReactions, CombatTactics and CombatHazards, then updates speed, timers and
 * regeneration, and can interrupt another owner's time stop. Knives spawned by knife are tracked
 * per mob UUID in the shared volleys map; tick prunes it and cancelVolley clears it.
 */
package dev.talmevia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="sakuya")
public final class MobCombatRuntime {
    /**
     * Keyed by the thrower's UUID. A list is created on its first knife, loses dead knives in
     * tick, and is dropped once empty or on cancelVolley.
     */
    static final Map<UUID, List<KnifeEntity>> volleys = new HashMap<>();
    /**
     * Runs at the lowest priority and also for cancelled events, so an attack that another handler
     * cancelled still provokes the mob. Only positive amounts count, and only when
     * sakuya.m_9236_().f_46443_ is false.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST,
            receiveCanceled = true)
    public static void attacked(LivingAttackEvent e) {
        if (e.getEntity() instanceof SakuyaEntity sakuya && !sakuya.m_9236_().f_46443_ && e.getAmount() > 0f) provoke(sakuya,
            e.getSource());
    }
    /**
     * Returns early when CombatReactions.attacker finds no player, or when m_7500_ or m_5833_ is
     * true for that player. The provoked set is keyed by player UUID, so add reports true only on
     * that player's first provocation.
     */
    private static void provoke(SakuyaEntity sakuya,
                                DamageSource source) {
        ServerPlayer player = CombatReactions.attacker(source);
        if (player == null || player.m_7500_() || player.m_5833_()) return;
        boolean fresh = sakuya.provoked.add(player.m_20148_());
        sakuya.m_6710_(player);
        CombatReactions.attacked(sakuya, player);
        // && binds tighter than ||, so the cooldown test applies only to the distance case. A
        // fresh attacker arms the opening regardless of cooldown, while a repeat attacker needs to
        // be beyond 40 blocks (squared distance 1600) with routineTeleportCooldown at zero. Either
        // way, nothing is armed while an opening is already pending or the mob is busy. A far
        // opening gets a 10-tick intro delay.
        if ((fresh || SakuyaEntity.distanceSqr(sakuya, player) > 1600 && sakuya.routineTeleportCooldown == 0) && !sakuya.openingPending && !CombatReactions.busy(sakuya)) {
            sakuya.pendingAttacker = player.m_20148_();
            sakuya.openingPending = true;
            sakuya.openingTicks = 60;
            sakuya.farIntro = SakuyaEntity.distanceSqr(sakuya, player) > 1600;
            sakuya.introDelay = sakuya.farIntro ? 10 : 0;
        }
        // A hit during a slow window ends it at once, switches to 60 ranged ticks and sets
        // windowDelay to 100.
        if (sakuya.slowWindow > 0) {
            sakuya.slowWindow = 0;
            sakuya.rangedTicks = 60;
            sakuya.windowDelay = 100;
            sakuya.movementInitialized = false;
        }
    }
    /**
     * Damage that lands also provokes; a set add cannot double-count the same player. It also
     * restarts sinceDamage, which tick compares against 500 to allow regeneration once provoked.
     */
    @SubscribeEvent
    public static void hurt(LivingDamageEvent e) {
        if (e.getEntity() instanceof SakuyaEntity sakuya && e.getAmount() > 0f) {
            provoke(sakuya, e.getSource());
            sakuya.sinceDamage = 0;
            sakuya.regenCatchUsed = false;
        }
    }
    /**
     * When any player dies, every entity returned by SakuyaMobRuntime.entities drops that player
     * through EncounterState.remove.
     */
    @SubscribeEvent
    public static void death(LivingDeathEvent e) {
        if (e.getEntity() instanceof Player player) {
            for (SakuyaEntity sakuya : SakuyaMobRuntime.entities())
                EncounterState.remove(sakuya, player.m_20148_());
        }
    }

    /**
     * Each knife is counted at most once, through shieldCounted. The counter follows only the most
     * recent blocking player and restarts at zero when a different player blocks. The fifth
     * counted block by the same player resets the count and sets behindPending for tick to
     * consume.
     */
    public static void shieldKnife(KnifeEntity knife,
                                   Player player) {
        if (knife.shieldCounted || player.m_7500_() || player.m_5833_()) return;
        Entity thrower = knife.m_19749_();
        if (!(thrower instanceof SakuyaEntity sakuya)) return;
        knife.shieldCounted = true;
        if (!player.m_20148_().equals(sakuya.shieldTarget)) {
            sakuya.shieldTarget = player.m_20148_();
            sakuya.shieldHits = 0;
        }
        if (++sakuya.shieldHits >= 5) {
            sakuya.shieldHits = 0;
            sakuya.behindPending = true;
        }
    }
    /**
     * While shieldStrike is set, the block is turned into zero blocked damage so the behind strike
     * from tick is not absorbed. Otherwise only knife blocks with positive blocked damage are
     * counted.
     */
    @SubscribeEvent
    public static void shield(ShieldBlockEvent e) {
        if (!(e.getEntity() instanceof Player player) || !(e.getDamageSource().m_7639_() instanceof SakuyaEntity sakuya)) return;
        if (sakuya.shieldStrike) {
            e.setBlockedDamage(0f);
            return;
        }
        if (e.getBlockedDamage() <= 0f || !(e.getDamageSource().m_7640_() instanceof KnifeEntity knife)) return;
        shieldKnife(knife, player);
        if (e.shieldTakesDamage()) {
            float blocked = e.getBlockedDamage();
            // For blocks of 3 or more, the event's own shield damage is switched off and m_7909_
            // is called with ceil((1 + floor(blocked)) * 1.5) - 1 instead. Blocked 4.7 gives floor
            // 4, then 5 * 1.5 = 7.5, ceil 8, minus 1 = 7.
            if (blocked >= 3f) {
                e.setShieldTakesDamage(false);
                e.getEntity().m_7909_(
                    (float) Math.ceil((1d + Math.floor(blocked)) * 1.5d) - 1f);
            }
        }
    }

    /**
     * Divides the dot product of the player's look vector and the offset to the mob by the
     * distance; for a unit look vector this is the cosine, and 0.7 is about 46 degrees. The mob
     * must also be within 3 blocks (squared 9). Positions closer than squared 1e-4 return false,
     * which also avoids dividing by a near-zero length.
     */
    public static boolean blocksView(SakuyaEntity sakuya,
                                     Player player) {
        double x = sakuya.m_20185_() - player.m_20185_();
        double y = sakuya.m_20186_() - player.m_20186_();
        double z = sakuya.m_20189_() - player.m_20189_();
        double distanceSq = x * x + y * y + z * z;
        Vec3 look = player.m_20154_();
        return distanceSq > 1e-4 && distanceSq <= 9 && (x * look.f_82479_ + y * look.f_82480_ + z * look.f_82481_) / Math.sqrt(distanceSq) > .7;
    }

    /**
     * Acts only while the server time stop is active outside a cutscene. The break limits it to
     * the first player in the same level whose view the mob blocks, on each call.
     */
    private static void clearView(SakuyaEntity sakuya) {
        if (!TimeStopRuntime.serverStopped() || TimeStopRuntime.cutscene)
            return;
        for (ServerPlayer player : sakuya.m_20194_().m_6846_().m_11314_())
            if (player.m_9236_() == sakuya.m_9236_() && blocksView(sakuya, player)) {
                TimeStopRuntime.releaseEscaped(sakuya);
                CombatTactics.reposition(sakuya, player, 6);
                break;
            }
    }

    /**
     * A projectile owned by a player and about to hit the mob is dodged with a 20% chance, if
     * recallTick is negative and the mob is not busy. Up to 16 candidate points 4 to 8 blocks out
     * horizontally and 4 up are tried with m_20984_. They sit at CombatTactics.rearAngle around a
     * valid player target, or at a random angle around the mob. The first success cancels the
     * impact.
     */
    @SubscribeEvent
    public static void dodge(ProjectileImpactEvent e) {
        if (e.getProjectile().m_19749_() instanceof Player
                && e.getRayTraceResult() instanceof EntityHitResult hit
                && hit.m_82443_() instanceof SakuyaEntity sakuya
                && sakuya.recallTick < 0
                && !CombatReactions.busy(sakuya)
                && Math.random() < .2) {
            // Captured before the attempts, so a success raises the cooldown to at least 20
            // without lowering a larger value.
            int saved = sakuya.routineTeleportCooldown;
            for (int i = 0; i < 16; i++) {
                LivingEntity target = sakuya.m_5448_();
                boolean chase = target instanceof Player && sakuya.validTarget(target);
                double angle = chase ? CombatTactics.rearAngle(target) : Math.random() * Math.PI * 2;
                double distance = 4 + Math.random() * 4;
                if (sakuya.m_20984_((chase
                                     ? target.m_20185_()
                                     : sakuya.m_20185_()) + Math.cos(angle) * distance, (chase
                                     ? target.m_20186_()
                                     : sakuya.m_20186_()) + 4, (chase
                                     ? target.m_20189_()
                                     : sakuya.m_20189_()) + Math.sin(angle) * distance, true)) {
                    sakuya.routineTeleportCooldown = Math.max(saved, 20);
                    e.setCanceled(true);
                    return;
                }
            }
        }
    }

    /**
     * Objects.equals tolerates a null volleyTarget, which simply never matches.
     */
    public static boolean scripted(DamageSource source,
                                   LivingEntity target) {
        return source.m_7640_() instanceof KnifeEntity knife
                && knife.npcKnife
                && Objects.equals(knife.volleyTarget, target.m_20148_());
    }

    /**
     * If CombatReactions.tick returns true, everything below is skipped for this call, timers and
     * regeneration included. Combat requires the target to be a valid, provoked player. Speed is
     * then 0.23 in a slow window and 0.42 otherwise, but during attackRest it ramps from 0.2
     * upward: attackRest 30 gives 0.2 + 0.22 * 0.5 = 0.31. Outside combat speed is 0.3.
     */
    public static void tick(SakuyaEntity sakuya) {
        if (CombatReactions.tick(sakuya)) return;
        clearView(sakuya);
        CombatTactics.tick(sakuya);
        CombatHazards.tick(sakuya);
        LivingEntity activeTarget = sakuya.m_5448_();
        boolean combat = activeTarget instanceof Player target && sakuya.validTarget(target) && sakuya.provoked.contains(target.m_20148_());
        sakuya.movementInitialized = true;
        sakuya.combatSpeed = combat;
        AttributeInstance speed = sakuya.m_21051_(Attributes.f_22279_);
        if (speed != null) speed.m_22100_(combat
                                              ? sakuya.attackRest > 0 ? .2 + .22 * (1 - sakuya.attackRest / 60d)
                                                : sakuya.slowWindow > 0 ? .23 : .42
                                              : .3);
        // Knives for which m_6084_ is false are pruned so the lists do not grow without bound.
        List<KnifeEntity> owned = volleys.get(sakuya.m_20148_());
        if (owned != null) {
            owned.removeIf(it -> !it.m_6084_());
            if (owned.isEmpty()) volleys.remove(sakuya.m_20148_());
        }
        // Capped at one million so the counter cannot overflow.
        sakuya.sinceDamage = Math.min(1000000, sakuya.sinceDamage + 1);
        if (sakuya.attackRest > 0) sakuya.attackRest--;
        sakuya.styleTick = (sakuya.styleTick + 1) % 200;
        if (sakuya.forceMelee > 0) sakuya.forceMelee--;
        // With nobody provoked, m_5634_ is called with 2 every 20 ticks. Once provoked, it is
        // called with 1, and only after 500 ticks without damage. No healing is applied while
        // recallTick is non-negative.
        boolean idleRegeneration = sakuya.provoked.isEmpty();
        if (idleRegeneration || sakuya.sinceDamage >= 500) {
            sakuya.regenTick++;
            if (sakuya.regenTick % 20 == 0 && sakuya.recallTick < 0) sakuya.m_5634_(idleRegeneration
                                                                                 ? 2f
                                                                                 : 1f);
        }
        // The last shield-blocking player is preferred as the target while the server player list
        // resolves that UUID and the player is valid; otherwise the current target is used.
        LivingEntity shieldTarget = sakuya.shieldTarget == null
                                    ? null
                                    : sakuya.m_20194_().m_6846_().m_11259_(sakuya.shieldTarget);
        LivingEntity target = shieldTarget != null && sakuya.validTarget(shieldTarget) ? shieldTarget : sakuya.m_5448_();
        // The horizontal look length is clamped at 1e-3 to avoid division by zero when looking
        // straight up or down. The mob tries to reach 1.5 blocks behind the target and 2 up.
        // shieldStrike is set only around m_7327_, with try/finally clearing it even if the attack
        // throws. behindPending is consumed whether or not the move succeeds.
        if (target instanceof Player && sakuya.behindPending && sakuya.routineTeleportCooldown == 0 && sakuya.attackRest == 0 && !TimeStopRuntime.serverStopped()) {
            Vec3 look = target.m_20154_();
            double horizontal = Math.max(1e-3, Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_));
            if (sakuya.m_20984_(target.m_20185_() - look.f_82479_ / horizontal * 1.5, target.m_20186_() + 2, target.m_20189_() - look.f_82481_ / horizontal * 1.5, true)) {
                sakuya.shieldStrike = true;
                target.f_19802_ = 0;
                try {
                    sakuya.m_7327_(target);
                } finally {
                    sakuya.shieldStrike = false;
                }
                sakuya.rangedTicks = 60;
            }
            sakuya.behindPending = false;
        }
        // Another owner's time stop breaks once that owner, in the same level and within 20 blocks
        // (squared 400), has stayed in range for 20 consecutive calls. The counter restarts when
        // the owner changes or leaves range. The line is spoken only to a provoked, valid player.
        UUID stoppedBy = TimeStopRuntime.owner;
        if (TimeStopRuntime.serverStopped() && stoppedBy != null && !stoppedBy.equals(sakuya.m_20148_()))
            if (SakuyaMobRuntime.resolve(sakuya.m_20194_(), stoppedBy)
                    instanceof Player player
                    && player.m_9236_() == sakuya.m_9236_()
                    && SakuyaEntity.distanceSqr(sakuya, player) <= 400) {
                if (!stoppedBy.equals(sakuya.nearStopOwner)) {
                    sakuya.nearStopOwner = stoppedBy;
                    sakuya.nearStopTicks = 0;
                }
                if (++sakuya.nearStopTicks >= 20) {
                    if (sakuya.provoked.contains(player.m_20148_()) && sakuya.validTarget(player))
                        SakuyaDialogue.say(player, SakuyaDialogue.STOP);
                    TimeStopRuntime.end(false);
                    TimeStopNetwork.shatter();
                    sakuya.nearStopTicks = 0;
                }
            } else {
                sakuya.nearStopOwner = null;
                sakuya.nearStopTicks = 0;
            }
        else {
            sakuya.nearStopOwner = null;
            sakuya.nearStopTicks = 0;
        }
    }

    /**
     * The first call sets up the volley; volleyStarted stays true until cancelVolley. A target
     * with m_21223_ under 5 makes it lethal. After a 40-tick lead-in, one knife is thrown every 10
     * ticks: with volleyNeeded 4 they fly at clock 40, 50, 60 and 70, and the volley ends on that
     * last call. A plan of zero knives ends on the first call. Nothing advances during attackRest.
     */
    public static void assault(SakuyaEntity sakuya,
                               LivingEntity target) {
        if (sakuya.attackRest > 0) return;
        if (!sakuya.volleyStarted) {
            sakuya.volleyStarted = true;
            sakuya.volleyLethal = target.m_21223_() < 5f;
            sakuya.volleyIndex = 0;
            sakuya.volleyClock = 0;
            sakuya.volleyNeeded = VolleyPlan.count(sakuya, target, sakuya.volleyLethal);
        }
        if (sakuya.volleyIndex < sakuya.volleyNeeded) {
            sakuya.volleyClock++;
            if (sakuya.volleyClock >= 40 && sakuya.volleyClock % 10 == 0)
                knife(sakuya, target, sakuya.volleyIndex++, Math.max(6, sakuya.volleyNeeded), !sakuya.volleyLethal);
        }
        if (sakuya.volleyIndex >= sakuya.volleyNeeded) {
            TimeStopRuntime.end();
            sakuya.abilityPause = 60;
        }
    }

    /**
     * Aims 0.9 above the target's m_20186_ at speed 2.5 with no spread. Colours cycle through
     * three values by index, and the knife cannot be picked up.
     */
    public static void knife(SakuyaEntity sakuya,
                             LivingEntity target,
                             int index,
                             int total,
                             boolean nonlethal) {
        KnifeEntity knife = new KnifeEntity(sakuya.m_9236_(), sakuya);
        knife.npcKnife = true;
        knife.nonlethal = nonlethal;
        knife.volleyTarget = target.m_20148_();
        knife.timeThrown = true;
        knife.color = index % 3;
        knife.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        Vec3 origin = VolleyPlan.position(sakuya, target, index);
        knife.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        knife.m_6686_(target.m_20185_() - origin.f_82479_, target.m_20186_() + .9 - origin.f_82480_, target.m_20189_() - origin.f_82481_, 2.5f, 0);
        sakuya.m_9236_().m_7967_(knife);
        volleys.computeIfAbsent(sakuya.m_20148_(), ignored -> new ArrayList<>()).add(knife);
    }

    /**
     * A volley cut short after starting imposes 60 ticks of attackRest. volleyIndex and
     * volleyNeeded are left as they are, because the next assault reinitializes them once
     * volleyStarted is false.
     */
    public static void cancelVolley(SakuyaEntity sakuya) {
        VolleyPlan.clear(sakuya);
        volleys.remove(sakuya.m_20148_());
        if (sakuya.volleyStarted) sakuya.attackRest = 60;
        sakuya.volleyStarted = false;
        sakuya.volleyClock = 0;
    }
}

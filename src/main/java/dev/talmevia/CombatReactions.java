/*
 * Server-side reactions for a SakuyaEntity: dodging primed TNT, and punishing a player standing at
 * least four blocks above her. Such a player, whether attacking or only targeted, is queued as
 * pending in a per-entity State. `tick` then teleports her close behind that player, strikes once,
 * and returns her to her saved position after eight ticks, starting a 200-tick cooldown. States
 * sit in a WeakHashMap keyed by entity, and `forget` or `clear` drops them early. `tick` returns
 * true on ticks where it evaded or ran the strike.
 */
package dev.talmevia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;

public final class CombatReactions {
    /**
     * Entries are created lazily; an age below zero means no strike is running.
     */
    private static final Map<SakuyaEntity, State> states = new WeakHashMap<>();

    /**
     * Resolves the player from the source's causing entity, then its direct entity, then the owner
     * of a projectile direct entity, and returns null when none is a server player.
     */
    public static ServerPlayer attacker(DamageSource source) {
        Entity entity = source.m_7639_();
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        entity = source.m_7640_();
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        if (entity instanceof Projectile projectile) {
            entity = projectile.m_19749_();
            if (entity instanceof ServerPlayer player) {
                return player;
            }
        }
        return null;
    }

    public static void attacked(SakuyaEntity sakuya, ServerPlayer player) {
        // A hit is queued only from four or more blocks above, and only while neither cooling down
        // nor mid-strike; otherwise it is dropped, not deferred.
        if (player.m_20186_() - sakuya.m_20186_() >= 4.0) {
            State state = states.computeIfAbsent(sakuya, ignored -> new State());
            if (state.cooldown == 0 && state.age < 0) {
                state.pending = player.m_20148_();
            }
        }
    }

    /**
     * Queues without the height or cooldown checks; `tick` still rechecks height before striking.
     */
    public static void afterDistant(SakuyaEntity sakuya, ServerPlayer player) {
        State state = states.computeIfAbsent(sakuya, ignored -> new State());
        state.pending = player.m_20148_();
    }

    public static boolean distantTeleport(SakuyaEntity sakuya, ServerPlayer player) {
        // First tries 16 spots three blocks out on a rear angle, landing from two blocks up, then
        // eight spots 0.8 blocks out through `teleportAt`. Any success queues the player so a
        // strike may follow.
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = CombatTactics.rearAngle(player);
            double x = player.m_20185_() + Math.cos(angle) * 3.0;
            double z = player.m_20189_() + Math.sin(angle) * 3.0;
            if (!CombatHazards.safe(sakuya.m_9236_(), x, player.m_20186_(), z)) {
                continue;
            }
            if (sakuya.m_20984_(x, player.m_20186_() + 2.0, z, true)) {
                afterDistant(sakuya, player);
                return true;
            }
        }
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = CombatTactics.rearAngle(player);
            if (sakuya.teleportAt(player.m_20185_() + Math.cos(angle) * 0.8,
                    player.m_20186_() + 1.0,
                    player.m_20189_() + Math.sin(angle) * 0.8)) {
                afterDistant(sakuya, player);
                return true;
            }
        }
        return false;
    }

    public static boolean busy(SakuyaEntity sakuya) {
        State state = states.get(sakuya);
        // Busy only while a strike is running; a queued but unstarted strike does not count.
        return state != null && state.age >= 0;
    }

    public static void clear() {
        states.clear();
    }

    public static void forget(SakuyaEntity sakuya) {
        states.remove(sakuya);
    }

    private static boolean danger(List<PrimedTnt> blasts, double x, double y, double z, double reach) {
        for (PrimedTnt blast : blasts) {
            double dx = x - blast.m_20185_();
            double dy = y - blast.m_20186_();
            double dz = z - blast.m_20189_();
            // Compares squared distances, so reach 9 flags any blast closer than 81 squared blocks
            // without a square root.
            if (dx * dx + dy * dy + dz * dz < reach * reach) {
                return true;
            }
        }
        return false;
    }

    // Teleports away from nearby TNT that is about to explode
    private static boolean evade(SakuyaEntity sakuya) {
        // Entity searches need a server level; elsewhere there is no evasion.
        if (!(sakuya.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        List<PrimedTnt> blasts = new ArrayList<>();
        double x = sakuya.m_20185_();
        double y = sakuya.m_20186_();
        double z = sakuya.m_20189_();
        for (PrimedTnt blast : level.m_45976_(
                PrimedTnt.class,
                new AABB(x - 32, y - 32, z - 32, x + 32, y + 32, z + 32))) {
            // Only live TNT with at most 20 fuse ticks left is treated as a threat.
            if (blast.m_6084_() && blast.m_32100_() <= 20) {
                blasts.add(blast);
            }
        }
        if (!danger(blasts, sakuya.m_20185_(), sakuya.m_20186_(), sakuya.m_20189_(), 9.0)) {
            return false;
        }
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle = Math.random() * Math.PI * 2.0;
            // Targets lie 12 to 18 blocks away and must stay 11 blocks from every blast, a wider
            // margin than the 9-block trigger; each teleport starts four blocks up.
            double radius = 12.0 + Math.random() * 6.0;
            double tx = sakuya.m_20185_() + Math.cos(angle) * radius;
            double tz = sakuya.m_20189_() + Math.sin(angle) * radius;
            double ty = sakuya.m_20186_();
            if (!danger(blasts, tx, ty, tz, 11.0)
                    && CombatHazards.safe(level, tx, ty, tz)
                    && sakuya.m_20984_(tx, ty + 4.0, tz, true)) {
                // Clears the path she had before the jump.
                sakuya.m_21573_().m_26573_();
                return true;
            }
        }
        return false;
    }

    private static void goBack(SakuyaEntity sakuya, State state) {
        // Tries the saved pre-strike spot first. Failing that, it tries 16 points six blocks from
        // the target on a rear angle, or, with no target, a ring around the saved spot in steps of
        // pi/8. If every point fails, she stays where she is.
        if (CombatHazards.safe(sakuya.m_9236_(), state.x, state.y, state.z)
                && sakuya.m_20984_(state.x, state.y + 0.5, state.z, true)) {
            return;
        }
        for (int attempt = 0; attempt < 16; attempt++) {
            ServerPlayer player = state.target;
            double angle = player == null ? Math.PI * attempt / 8.0 : CombatTactics.rearAngle(player);
            double x = player == null ? state.x : player.m_20185_();
            double z = player == null ? state.z : player.m_20189_();
            x += Math.cos(angle) * 6.0;
            z += Math.sin(angle) * 6.0;
            if (CombatHazards.safe(sakuya.m_9236_(), x, state.y, z)
                    && sakuya.m_20984_(x, state.y + 2.0, z, true)) {
                return;
            }
        }
    }

    public static boolean tick(SakuyaEntity sakuya) {
        State state = states.get(sakuya);
        // Any valid targeted player at least four blocks above is queued every tick unless a
        // strike is already running, even if that player has not attacked.
        if (sakuya.m_5448_() instanceof ServerPlayer player
                && sakuya.validTarget(player)
                && player.m_20186_() - sakuya.m_20186_() >= 4.0) {
            state = states.computeIfAbsent(sakuya, ignored -> new State());
            if (state.age < 0) {
                state.pending = player.m_20148_();
            }
        }
        // The cooldown keeps counting down even while recall or time stop blocks everything below.
        if (state != null && state.cooldown > 0) {
            state.cooldown--;
        }
        if (sakuya.recallTick >= 0 || TimeStopRuntime.owner != null) {
            return false;
        }
        // TNT evasion outranks everything else and cancels any stasis, knife volley or running
        // strike, but it leaves the cooldown untouched.
        if (evade(sakuya)) {
            MobStasis.remove(sakuya);
            CombatSpecials.cancel(sakuya);
            if (state != null) {
                state.age = -1;
                state.target = null;
                state.pending = null;
            }
            return true;
        }
        if (state == null) {
            return false;
        }
        if (state.age >= 0) {
            sakuya.m_21573_().m_26573_();
            ServerPlayer player = state.target;
            if (player == null || !sakuya.validTarget(player)) {
                goBack(sakuya, state);
                state.age = -1;
                state.target = null;
                return true;
            }
            sakuya.m_21563_().m_24960_(player, 30.0F, 30.0F);
            state.age++;
            // Age is raised before this test, so the hit can land only on ticks 1 to 4, and only
            // within 3.5 blocks (12.25 is 3.5 squared).
            if (!state.struck && state.age <= 4 && SakuyaEntity.distanceSqr(sakuya, player) <= 12.25) {
                sakuya.m_6672_(InteractionHand.MAIN_HAND);
                sakuya.m_7327_(player);
                double dx = sakuya.m_20185_() - player.m_20185_();
                double dz = sakuya.m_20189_() - player.m_20189_();
                // When both stand on the same spot, x is forced to 1 so the knockback direction is
                // never zero.
                if (dx * dx + dz * dz < 0.001) {
                    dx = 1.0;
                }
                player.m_147240_(1.15, dx, dz);
                // Marks the player as hurt so the new velocity reaches its client.
                player.f_19864_ = true;
                state.struck = true;
            }
            // At age 8 she goes back and the opening, intro, rest and ranged counters are cleared,
            // so normal combat resumes on the same player at once if that player is still valid.
            if (state.age >= 8) {
                goBack(sakuya, state);
                state.age = -1;
                state.target = null;
                state.pending = null;
                sakuya.openingPending = false;
                sakuya.pendingAttacker = null;
                sakuya.attackRest = 0;
                sakuya.openingTicks = 0;
                sakuya.introDelay = 0;
                sakuya.introWait = 0;
                sakuya.rangedTicks = 0;
                if (sakuya.validTarget(player)) {
                    sakuya.m_6710_(player);
                }
            }
            return true;
        }
        // No new strike starts during a far intro or intro wait; the pending player stays queued.
        if (sakuya.openingPending && sakuya.farIntro || sakuya.introWait > 0) {
            return false;
        }
        if (state.pending == null || state.cooldown > 0 || MobStasis.casting(sakuya) || CombatSpecials.casting(sakuya)) {
            return false;
        }
        // Pending is consumed whether or not the strike proceeds; a player no longer online looks
        // up as null.
        ServerPlayer attacker = sakuya.m_20194_().m_6846_().m_11259_(state.pending);
        state.pending = null;
        if (attacker == null
                || !sakuya.validTarget(attacker)
                || attacker.m_20186_() - sakuya.m_20186_() < 4.0) {
            return false;
        }
        double oldX = sakuya.m_20185_();
        double oldY = sakuya.m_20186_();
        double oldZ = sakuya.m_20189_();
        // Makes nine tries 0.8 blocks behind the attacker. On success the pre-teleport position is
        // saved for `goBack` and the 200-tick cooldown starts.
        for (int attempt = 0; attempt < 9; attempt++) {
            double angle = CombatTactics.rearAngle(attacker);
            double radius = 0.8;
            double x = attacker.m_20185_() + Math.cos(angle) * radius;
            double z = attacker.m_20189_() + Math.sin(angle) * radius;
            if (!sakuya.teleportAt(x, attacker.m_20186_() + 1.0, z)) {
                continue;
            }
            state.x = oldX;
            state.y = oldY;
            state.z = oldZ;
            state.target = attacker;
            state.age = 0;
            state.struck = false;
            state.cooldown = 200;
            sakuya.openingPending = false;
            sakuya.pendingAttacker = null;
            sakuya.introDelay = 0;
            sakuya.introWait = 0;
            sakuya.m_21573_().m_26573_();
            return true;
        }
        // After nine misses, waits 20 ticks before the next attempt.
        state.cooldown = 20;
        return false;
    }

    /**
     * x, y and z hold where she stood before the strike; struck limits each strike to a single
     * hit.
     */
    private static final class State {
        int cooldown;
        int age = -1;
        boolean struck;
        UUID pending;
        ServerPlayer target;
        double x;
        double y;
        double z;
    }
}

/*
 * Keeps a small per-entity state in a weak map only while entity.m_20069_() returns true, and
 * drops it as soon as that check fails. Each tick raises a counter that stops at 100; once it
 * reaches 100, the code may try a distant teleport to the entity's ServerPlayer target, at most
 * once per 40 ticks. When no teleport happens, it periodically rescans the surrounding area for
 * standable spots, asks the navigation for a path to any of them, and keeps re-issuing the stored
 * path every tick.
 */
package dev.talmevia;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;

public final class WaterEscape {
    /**
     * Holds the rescan countdown, the capped tick counter, the teleport cooldown and the last
     * accepted path for one entity.
     */
    private static final class State {
        int retry;
        int waterTicks;
        int teleportRetry;
        Path path;
    }

    /**
     * The map holds keys weakly, so an entity that is not referenced anywhere else loses its entry
     * without a call to clear.
     */
    private static final Map<SakuyaEntity, State> states = new WeakHashMap<>();

    public static boolean seeking(SakuyaEntity entity) {
        return entity.m_20069_();
    }

    public static void clear() {
        states.clear();
    }

    public static void tick(SakuyaEntity entity) {
        if (!entity.m_20069_()) {
            states.remove(entity);
            return;
        }
        // Returning before computeIfAbsent means these conditions pause every counter instead of
        // creating or advancing state.
        if (entity.recallTick >= 0 || TimeStopRuntime.serverStopped() || CombatReactions.busy(entity)) {
            return;
        }
        State state = states.computeIfAbsent(entity, key -> new State());
        if (state.waterTicks < 100) {
            state.waterTicks++;
        }
        if (state.teleportRetry > 0) {
            state.teleportRetry--;
        }
        if (state.waterTicks >= 100 && state.teleportRetry == 0
            && entity.m_5448_() instanceof ServerPlayer player
            && entity.validTarget(player) && !player.m_20069_() && player.m_20096_()) {
            // The cooldown is set before the attempt, so a failed safety check or teleport still
            // waits 40 ticks before trying again.
            state.teleportRetry = 40;
            if (CombatHazards.safe(entity.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_())
                && CombatReactions.distantTeleport(entity, player)) {
                states.remove(entity);
                entity.m_21573_().m_26573_();
                return;
            }
        }
        PathNavigation navigation = entity.m_21573_();
        navigation.m_7008_(true);
        // A new State starts with retry at 0, so it scans on its first tick. The post-decrement
        // then checks the values 40 down to 1 without scanning, which means a scan happens every
        // 41 ticks.
        if (state.retry-- <= 0) {
            state.retry = 40;
            state.path = null;
            // Collect nearby dry, safe spots with solid ground that the entity's box fits into.
            Set<BlockPos> targets = new HashSet<>();
            int baseX = (int)Math.floor(entity.m_20185_());
            int baseY = (int)Math.floor(entity.m_20186_());
            int baseZ = (int)Math.floor(entity.m_20189_());
            Level level = entity.m_9236_();
            for (int dx = -24; dx <= 24; dx++)
                for (int dz = -24; dz <= 24; dz++) {
                    // The value 576 is 24 squared, which limits the scan to a disk. Because +
                    // binds tighter than >>, the chunk coordinate is (baseX + dx) >> 4.
                    if (dx * dx + dz * dz > 576 || !level.m_7232_(baseX + dx >> 4, baseZ + dz >> 4)) continue;
                    for (int dy = -4; dy <= 6; dy++) {
                        BlockPos pos = new BlockPos(baseX + dx, baseY + dy, baseZ + dz);
                        BlockPos below = new BlockPos(baseX + dx, baseY + dy - 1, baseZ + dz);
                        if (level.m_8055_(below).m_60783_(level, below, Direction.UP)
                            && CombatHazards.safe(level, baseX + dx + 0.5, baseY + dy, baseZ + dz + 0.5)) {
                            AABB box = entity.m_20191_();
                            // The offsets move the entity's box from its current position to the
                            // centre of the candidate block, at the block's floor. For example, x
                            // 10.3 with dx 2 gives a target of 12.5 and offX 2.2.
                            double offX = baseX + dx + 0.5 - entity.m_20185_();
                            double offY = baseY + dy - entity.m_20186_();
                            double offZ = baseZ + dz + 0.5 - entity.m_20189_();
                            if (level.m_45756_(entity, new AABB(
                                box.f_82288_ + offX, box.f_82289_ + offY, box.f_82290_ + offZ,
                                box.f_82291_ + offX, box.f_82292_ + offY, box.f_82293_ + offZ)))
                                targets.add(pos);
                        }
                    }
                }
            if (!targets.isEmpty()) {
                Path path = navigation.m_26548_(targets, 0);
                // Only a path that passes m_77403_ is kept, otherwise state.path stays null until
                // the next scan.
                if (path != null && path.m_77403_()) state.path = path;
            }
        }
        if (state.path != null) navigation.m_26536_(state.path, 1.2);
    }
}

/*
 * Keeps a SakuyaEntity clear of fluids and cobwebs. `safe` tests the three-block column around a
 * point. `tick` projects her horizontal motion four ticks ahead and calls
 * `CombatTactics.reposition` when that spot fails, but only while she is fighting a player and is
 * not in recall, time stop, intro wait or opening.
 */
package dev.talmevia;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.WebBlock;
import net.minecraft.world.phys.Vec3;

public final class CombatHazards {
    /**
     * The point is floored to a block; the blocks below, at and above it must all hold no fluid
     * and no cobweb.
     */
    public static boolean safe(Level level, double x, double y, double z) {
        for (int dy = -1; dy <= 1; dy++) {
            BlockPos pos = new BlockPos((int) Math.floor(x), (int) Math.floor(y) + dy, (int) Math.floor(z));
            if (!level.m_6425_(pos).m_76178_()
                    || level.m_8055_(pos).m_60734_() instanceof WebBlock) {
                return false;
            }
        }
        return true;
    }

    public static void tick(SakuyaEntity sakuya) {
        if (sakuya.m_20069_()) {
            return;
        }
        if (sakuya.m_5448_() instanceof Player
                && sakuya.recallTick < 0
                && !TimeStopRuntime.serverStopped()
                && sakuya.introWait <= 0
                && !sakuya.openingPending) {
            Vec3 motion = sakuya.m_20184_();
            // Look four ticks ahead along the current motion
            if (!safe(sakuya.m_9236_(), sakuya.m_20185_() + motion.f_82479_ * 4.0, sakuya.m_20186_(),
                    sakuya.m_20189_() + motion.f_82481_ * 4.0)) {
                CombatTactics.reposition(sakuya, sakuya.m_5448_(), 7.0);
            }
        }
    }
}

/*
 * Throws knives with a right-click press on the test client and follows them on the server level.
 * A throw uses up one knife from the held stack unless the player is in creative mode; a sneaking
 * throw needs at least three knives to throw a fan of three. A hit on a player does damage and
 * records a knife mark instead of a stuck arrow, and only the last eight marks are kept. Knives
 * thrown by Sakuya that lie in the ground are capped at thirty, the oldest removed first, while
 * the player's own knives don't count toward the cap.
 */
package dev.talmevia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The knife item thrown with the use key; knife marks on players; the cap on grounded Sakuya knives. */
class KnifeTest {
    @TempDir Path world;

    private static List<KnifeEntity> knives(Host host) {
        // All knife entities now in the overworld, in the level's entity order.
        return host.server.m_129783_().entities().stream().filter(KnifeEntity.class::isInstance).map(KnifeEntity.class::cast).toList();
    }

    /** A second player standing 4 blocks in front of the first (who looks along +z). */
    private static ServerPlayer target(Host host) {
        ServerPlayer target = host.login("Target");
        target.m_6034_(0, 0, 4);
        return target;
    }

    @Test
    void aThrownKnifeHitsAPlayerAndLeavesAMark() {
        try (Host host = new Host(world)) {
            ServerPlayer target = target(host);
            host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SakuyaContent.KNIFE.get(), 64));
            // Button 1, action 1 presses the use key; the call returns true when the use was
            // handled.
            assertTrue(host.client.mouseButton(1, 1));
            assertEquals(63, host.player.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
            assertEquals(1, knives(host).size());
            // Three ticks are enough for the knife to reach the target 4 blocks away; it is
            // removed on the hit.
            host.tick(3);
            assertTrue(knives(host).isEmpty());
            // The hit takes the target's health from 20 down to 12.
            assertEquals(12, target.m_21223_());
            assertEquals(0, target.m_21234_()); // no arrow: a knife mark instead
            assertEquals(1, KnifeMarks.count(target));
        }
    }

    @Test
    void sneakingThrowsAFanOfThree() {
        try (Host host = new Host(world)) {
            host.player.sneaking = true;
            // Traced: three knives in survival throw three and leave none; two knives in survival
            // throw a single one and leave one; one knife in creative throws three and still
            // leaves one.
            int[][] cases = {{3, 0, 3, 0}, {2, 0, 1, 1}, {1, 1, 3, 1}}; // knives held, creative: knives thrown, left
            for (int[] c : cases) {
                host.player.creative = c[1] == 1;
                host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SakuyaContent.KNIFE.get(), c[0]));
                host.client.mouseButton(1, 1);
                assertEquals(c[2], knives(host).size());
                assertEquals(c[3], host.player.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
                // The three knives spread across x at -0.32, 0 and 0.32, rounded to hundredths.
                if (c[2] == 3) assertEquals(List.of(-0.32, 0.0, 0.32), knives(host).stream().map(k -> Math.round(k.m_20185_() * 100) / 100.0).sorted().toList());
                // Knives thrown in creative mode can only be picked up in creative mode.
                if (c[1] == 1) assertTrue(knives(host).stream().allMatch(k -> k.f_36705_ == AbstractArrow.Pickup.CREATIVE_ONLY));
                // The knives are discarded so each case counts from zero.
                knives(host).forEach(KnifeEntity::m_146870_);
            }
        }
    }

    @Test
    void knifeMarksKeepTheLastEight() {
        try (Host host = new Host(world)) {
            ServerPlayer target = target(host);
            host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SakuyaContent.KNIFE.get(), 64));
            for (int i = 0; i < 9; i++) {
                // Health is reset before each throw so nine hits can land on a living target.
                target.m_21153_(20);
                host.client.mouseButton(1, 1);
                host.tick(12); // past the hurt cooldown
            }
            // Nine marks were made, but only the last eight are kept.
            assertEquals(8, KnifeMarks.count(target));
        }
    }

    @Test
    void groundedSakuyaKnivesAreCappedAtThirty() {
        try (Host host = new Host(world)) {
            var level = host.server.m_129783_();
            // A stone wall at z 3 from x -3 to 3 gives the knives something to stick in.
            for (int x = -3; x <= 3; x++) level.setBlock(new BlockPos(x, 1, 3), Blocks.STONE.m_49966_());
            SakuyaEntity sakuya = new SakuyaEntity(SakuyaContent.SAKUYA_ENTITY.get(), level);
            sakuya.m_6034_(-2, 0, 0);
            host.player.m_6034_(2, 0, 0);
            for (int i = 0; i < 31; i++) {
                // Thirty knives are owned by Sakuya and the thirty-first by the player.
                KnifeEntity knife = new KnifeEntity(level, i < 30 ? sakuya : host.player);
                knife.m_6686_(0, 0, 1, 2.5F, 0);
                level.m_7967_(knife);
            }
            // The first knife in entity order is the oldest of Sakuya's, the one the cap should
            // remove.
            KnifeEntity first = knives(host).get(0);
            host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SakuyaContent.KNIFE.get(), 64));
            host.client.mouseButton(1, 1); // the player's own knives don't count
            KnifeEntity sakuyasLast = new KnifeEntity(level, sakuya);
            sakuyasLast.m_6686_(0, 0, 1, 2.5F, 0);
            level.m_7967_(sakuyasLast);
            host.tick(3);
            assertTrue(knives(host).stream().allMatch(KnifeEntity::grounded));
            // 33 knives were spawned: 30 from Sakuya, one placed for the player, one thrown by the
            // player and Sakuya's last. Removing the oldest leaves 32, of which 30 are Sakuya's.
            assertEquals(32, knives(host).size());
            assertFalse(first.m_6084_());
            assertEquals(30, knives(host).stream().filter(KnifeEntity::sakuyaOwned).count());
        }
    }
}

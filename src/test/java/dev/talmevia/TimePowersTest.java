/*
 * Drives the watch's four powers the way a player does through the client: a right press opens
 * WatchScreen, the mouse moves over a mode's sector, one frame is painted for its text, and the
 * release selects. Each test then ticks the host and checks both server state (owners, passes,
 * locks, health, effects) and client state (screen, sounds, cooldowns, messages), so the helpers
 * keep the server and client copies of the watch in step.
 */
package dev.talmevia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The watch menu and its four powers, chosen as a player does (right press, release over a sector). */
class TimePowersTest {
    /**
     * Mode indices, used to index SECTOR and as the mode argument of select calls.
     */
    static final int STOP = 0, SLOW = 1, FAST = 2, RECALL = 3;
    /** Where each mode's sector lies on the 427x240 GUI: Time Stop top, Slow Down left, Speed Up right, Recall bottom. */
    static final int[][] SECTOR = {{213, 50}, {143, 120}, {283, 120}, {213, 190}};
    @TempDir Path world;

    /** The watch in the player's hand, on the server and (for the local player) on the client. */
    static ItemStack holdWatch(Host host, ServerPlayer player, InteractionHand hand) {
        ItemStack watch = new ItemStack(SakuyaContent.WATCH.get());
        player.m_21008_(hand, watch);
        // Only the host player has a client here, so another player gets the watch on the server
        // alone.
        if (player == host.player) host.client.f_91074_.m_21008_(hand, watch.m_41777_());
        return watch;
    }

    static ItemStack holdWatch(Host host, ServerPlayer player) { return holdWatch(host, player, InteractionHand.MAIN_HAND); }

    /** Right press with the watch, the mouse over the mode's sector (one frame painted), right release; returns the frame's text. */
    static List<String> choose(Host host, int mode) {
        Minecraft client = host.client;
        // The press starts at (213, 120), the middle of the 427x240 GUI, and the screen must be
        // open before the mouse moves on to the sector.
        client.mouseMove(213, 120);
        client.mouseButton(1, 1);
        assertInstanceOf(WatchScreen.class, client.f_91080_);
        client.mouseMove(SECTOR[mode][0], SECTOR[mode][1]);
        client.renderFrame(0);
        // The text is copied before the release, so the returned list stays as it was in the
        // painted frame.
        List<String> text = List.copyOf(client.frameText);
        client.mouseButton(1, 0);
        return text;
    }

    static Creeper creeper(Host host) {
        Creeper creeper = EntityType.f_20558_.create(host.server.m_129783_());
        creeper.m_6021_(2, 0, 0);
        host.server.m_129783_().m_7967_(creeper);
        return creeper;
    }

    /**
     * Counts the client's recorded plays of a sound id in the sakuya namespace.
     */
    static int played(Host host, String sound) { return host.client.m_91106_().played("sakuya:" + sound).size(); }

    /** The last message the player (on the server or the client) got. */
    static String last(Player player) { return player.messages.isEmpty() ? "" : player.messages.get(player.messages.size() - 1).getString(); }

    @Test
    void watchMenu() throws InterruptedException {
        try (Host host = new Host(world)) {
            holdWatch(host, host.player);
            Thread.sleep(180); // MenuSounds drops a hover within 65 ms, a denial within 180 ms, of the last (an earlier test's)
            List<String> text = choose(host, SLOW);
            assertEquals(1, played(host, "menu_hover"));
            assertTrue(text.containsAll(List.of("Time Stop", "Slow Down", "Speed Up", "Recall", "READY")));
            assertNull(host.client.f_91080_);
            assertEquals(host.player.m_20148_(), SlowTimeRuntime.owner);
            assertEquals(host.player.m_20148_(), SlowTimeRuntime.clientOwner);

            // A second SLOW choice while it runs shows ACTIVE and ends it; a third, in cooldown,
            // shows COOLDOWN and 1:00, plays the denial sound and starts nothing.
            assertTrue(choose(host, SLOW).contains("ACTIVE"));
            assertNull(SlowTimeRuntime.owner);
            assertTrue(choose(host, SLOW).containsAll(List.of("COOLDOWN", "1:00")));
            assertEquals(1, played(host, "menu_denied"));
            assertNull(SlowTimeRuntime.owner);

            // A right press opens the menu again; emptying the client's main hand and one tick
            // must close it.
            host.client.mouseButton(1, 1);
            host.client.f_91074_.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            host.tick(1);
            assertNull(host.client.f_91080_);
        }
    }

    @Test
    void timeStop() {
        try (Host host = new Host(world)) {
            ItemStack watch = holdWatch(host, host.player);
            ServerPlayer other = host.login("Other");
            other.m_20256_(new Vec3(0.5, 0, 0));
            Creeper creeper = creeper(host);

            choose(host, STOP);
            assertEquals(1, played(host, "sakuya_time_stop"));
            // The stop has 72 ticks of warm-up after the sound before both sides report stopped.
            assertEquals(72, TimeStopRuntime.warmup);
            host.tick(72);
            assertTrue(TimeStopRuntime.serverStopped() && TimeStopRuntime.clientStopped());
            double x = other.m_20185_();
            host.tick(5);
            assertEquals(x, other.m_20185_());
            assertEquals(Vec3.f_82478_, other.m_20184_());
            assertTrue(TimeStopRuntime.movementLocked(other));
            assertNotNull(other.m_21124_(MobEffects.f_19610_));

            // Two hits during the stop leave the creeper at 20 while the HUD shows Hit 2x; on
            // resume 4 damage lands, leaving 16.
            host.player.attack(creeper);
            host.player.attack(creeper);
            assertEquals(20, creeper.m_21223_());
            host.client.renderFrame(0);
            assertTrue(host.client.frameText.contains("Hit 2x"));

            choose(host, STOP);
            assertNull(TimeStopRuntime.owner);
            assertEquals(1, played(host, "sakuya_time_resume"));
            assertEquals(16, creeper.m_21223_());
            // Other's velocity of 0.5 along x, zero during the stop, is handed back on resume and
            // the effect on Other is gone.
            assertEquals(new Vec3(0.5, 0, 0), other.m_20184_());
            assertNull(other.m_21124_(MobEffects.f_19610_));
            // STOP reads 1200, read right after the resume done by choose.
            assertEquals(1200, WatchClient.cooldowns[STOP]);
            assertEquals(1, watch.m_41773_());
        }
    }

    @Test
    void breakingFree() throws InterruptedException {
        try (Host host = new Host(world)) {
            ServerPlayer other = host.login("Other");
            holdWatch(host, other);
            WatchPowers.select(other, STOP, 0);
            // Other stops time; 73 ticks later the host's client shows EscapeScreen, blocks
            // interaction, zeroes forward movement and the host player has the effect.
            host.tick(73);
            assertInstanceOf(EscapeScreen.class, host.client.f_91080_);
            assertTrue(host.client.interact(0, InteractionHand.MAIN_HAND).isCanceled());
            assertEquals(0, host.client.movementInput(1, 0, true).f_108567_);
            assertNotNull(host.player.m_21124_(MobEffects.f_19610_));
            // 20 left press-release pairs 35 ms apart, about 0.7 s, inside the 3 seconds the
            // screen names; the fifth click's frame reads 5 / 20.
            for (int click = 1; click <= 20; click++) {
                host.client.mouseButton(0, 1);
                host.client.mouseButton(0, 0);
                if (click == 5) {
                    host.client.renderFrame(0);
                    assertTrue(host.client.frameText.contains("5 / 20 clicks in 3 seconds"));
                }
                Thread.sleep(35);
            }
            assertNull(host.client.f_91080_);
            assertFalse(TimeStopRuntime.frozenPlayer(host.player) || TimeStopRuntime.frozenPlayer(host.client.f_91074_));
            assertEquals("You broke free of stopped time!", last(host.player));
            assertEquals(1, played(host, "time_shatter"));
            assertNull(host.player.m_21124_(MobEffects.f_19610_));
        }
    }

    @Test
    void slowDown() {
        try (Host host = new Host(world)) {
            // With a 5-second duration, 40 ticks give 10 unpaused steps, one in four, and the slow
            // ends on tick 100 in all, 5 s at 20 ticks a second.
            host.command("/sakuya slowdown duration 5");
            holdWatch(host, host.player);
            ServerPlayer other = host.login("Other");
            holdWatch(host, other);
            choose(host, SLOW);
            assertEquals(1, played(host, "sakuya_slow_start"));
            int steps = 0;
            for (int tick = 0; tick < 40; tick++) {
                host.tick(1);
                if (!SlowTimeRuntime.paused()) steps++;
            }
            assertEquals(10, steps);
            // A second player's select while the host's slow runs is refused with a message.
            WatchPowers.select(other, SLOW, 0);
            assertEquals("Another player is controlling time.", last(other));
            host.tick(59);
            assertEquals(host.player.m_20148_(), SlowTimeRuntime.owner);
            host.tick(1);
            assertEquals(6, played(host, "sakuya_clock_tick"));
            assertEquals("Slow Down ended.", last(host.client.f_91074_));
            assertNull(SlowTimeRuntime.clientOwner);
            // SLOW and FAST read 1199 after the tick that ended them, where STOP read 1200 right
            // after a resume by choose.
            assertEquals(1199, WatchClient.cooldowns[SLOW]);
        }
    }

    @Test
    void speedUp() {
        try (Host host = new Host(world)) {
            // With 3 seconds, passes stay 4 through 59 ticks and drop to 1 on tick 60 on both
            // sides.
            host.command("/sakuya speedup duration 3");
            // The watch is held in the off hand, and choosing from the menu still works with it
            // there.
            ItemStack watch = holdWatch(host, host.player, InteractionHand.OFF_HAND);
            choose(host, FAST);
            assertEquals(1, watch.m_41773_());
            assertEquals(4, SpeedTimeRuntime.serverPasses());
            assertEquals(4, WatchClient.clientPasses());
            host.tick(59);
            assertEquals(4, SpeedTimeRuntime.serverPasses());
            host.tick(1);
            assertEquals(1, SpeedTimeRuntime.serverPasses());
            assertEquals(1, WatchClient.clientPasses());
            assertEquals("Speed Up ended.", last(host.client.f_91074_));
            assertEquals(1199, WatchClient.cooldowns[FAST]);
        }
    }

    @Test
    void recall() {
        try (Host host = new Host(world)) {
            ServerPlayer player = host.player;
            holdWatch(host, player);
            player.m_6021_(0, 64, 0);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 1000, 1));
            host.tick(1);
            // The player's state is changed after one tick at (0, 64, 0); the recall must bring
            // back that tick's state: position, 20 health, the effect, food 20 and m_20094_ of 0.
            player.m_21153_(5);
            player.m_21219_();
            player.m_7311_(100);
            player.m_36324_().foodLevel = 3;
            // The player moves 0.05 along x each tick for 200 ticks; at tick 100 the recall sector
            // reads 5 / 10, and after the loop no recall is running.
            for (int tick = 1; tick <= 200; tick++) {
                player.m_6021_(tick * 0.05, 64, 0);
                host.tick(1);
                if (tick == 100) assertTrue(choose(host, RECALL).contains("5 / 10"));
            }
            assertFalse(RecallRuntime.any());
            choose(host, RECALL);
            assertTrue(RecallRuntime.locked(player) && RecallRuntime.locked(host.client.f_91074_));
            assertEquals(1, played(host, "sakuya_recall"));
            // 30 ticks into the recall the player is at x = 5, the spot of tick 100 (100 times
            // 0.05); at 60 the lock is gone and the player is back at the start.
            host.tick(30);
            assertEquals(5, player.m_20185_(), 1e-9);
            host.tick(30);
            assertFalse(RecallRuntime.locked(player));
            assertEquals(new Vec3(0, 64, 0), player.m_20182_());
            assertEquals(20, player.m_21223_());
            assertNotNull(player.m_21124_(MobEffects.f_19606_));
            assertEquals(20, player.m_36324_().foodLevel);
            assertEquals(0, player.m_20094_());
            // RECALL reads 1799, where SLOW and FAST read 1199.
            assertEquals(1799, WatchClient.cooldowns[RECALL]);
        }
    }
}

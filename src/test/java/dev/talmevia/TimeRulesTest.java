/*
 * Checks the rules beneath the watch's time powers by driving a Host and then reading the static
 * state of the runtime classes. Each test opens the Host in try-with-resources on its own
 * temporary world folder, ticks it and inspects the result. Powers are picked through the
 * TimePowersTest helpers (holdWatch, choose, last) and the STOP, SLOW, FAST and RECALL constants.
 * SettingsClient and SakuyaSettings values are static and outlive a test, so the tests that change
 * instant, factor or STOP_MINIMUM put them back. instant is raised only around the choose call it
 * should affect.
 */
package dev.talmevia;

import static dev.talmevia.TimePowersTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules under the time powers: cooldowns, warmup, queued hits, escape, slow steps, recall, blocking, durability. */
class TimeRulesTest {
    /**
     * JUnit gives this instance field a new empty directory for each test method, so no test
     * starts from another test's saved world.
     */
    @TempDir Path world;

    @Test
    void stopCooldownIsTheTimeStoppedClamped() {
        try (Host host = new Host(world)) {
            // Expected clamping of the first argument: under a limit of 3000, 0 is raised to 1200
            // and 2000 passes through, while 9000 with a limit of -1 comes out as 3000.
            assertEquals(1200, SakuyaSettings.stopCooldown(0, 3000));
            assertEquals(2000, SakuyaSettings.stopCooldown(2000, 3000));
            assertEquals(3000, SakuyaSettings.stopCooldown(9000, -1));
            // STOP_MINIMUM is static, so 200 holds only for the next check, where a limit of 100
            // is expected to give 3000. It is then set to 0 for the rest of the test.
            SakuyaSettings.STOP_MINIMUM.set(200);
            assertEquals(3000, SakuyaSettings.stopCooldown(0, 100));
            SakuyaSettings.STOP_MINIMUM.set(0);
            // A duration of 5 ends the stop after exactly 100 ticks, as the checks below show:
            // owner is still set after 99 ticks and cleared at 100, which is 5 × 20.
            host.command("/sakuya timestop duration 5");
            holdWatch(host, host.player);
            // With instant set, choosing Stop skips the warmup, so all 100 counted ticks are
            // stopped time. It is cleared right after so that later choices warm up again.
            SettingsClient.instant = true;
            choose(host, STOP);
            SettingsClient.instant = false;
            host.tick(99);
            assertNotNull(TimeStopRuntime.owner);
            host.tick(1);
            assertNull(TimeStopRuntime.owner);
            assertEquals(99, WatchPowers.cooldownTicks(host.player, STOP)); // 100 ticks stopped, one tick ago
            // With the stop disabled, stopCooldown is expected to give 0 whatever it is passed.
            SakuyaSettings.STOP_ENABLED.set(false);
            assertEquals(0, SakuyaSettings.stopCooldown(2000, 3000));
        }
    }

    @Test
    void warmupSlowsTimeToAStopUnlessFreezeIsInstant() {
        // The three checked points lie on warmup / 72: 72 gives full speed, 36 gives half and 0
        // gives none.
        assertEquals(1, TimeStopRuntime.slowRate(72));
        assertEquals(0.5, TimeStopRuntime.slowRate(36), 1e-6);
        assertEquals(0, TimeStopRuntime.slowRate(0));
        try (Host host = new Host(world)) {
            holdWatch(host, host.player);
            ServerPlayer other = host.login("Other");
            choose(host, STOP);
            StringBuilder steps = new StringBuilder(); // x: the server stepped this tick, '.': it paused
            // Ticks one at a time until the warmup counter runs out, recording after each tick
            // whether the server paused.
            while (TimeStopRuntime.warmup > 0) {
                host.tick(1);
                steps.append(TimeStopRuntime.serverTickPaused() ? '.' : 'x');
            }
            // If the warmup is 72 ticks, a rate sliding from 1 to 0 averages 0.5, so 72 × 0.5 = 36
            // steps.
            assertEquals(36, steps.chars().filter(c -> c == 'x').count()); // half speed on average
            // The rate is lowest at the end of the warmup, so the last ten ticks are all expected
            // to be pauses.
            assertTrue(steps.toString().endsWith(".........."));
            // Choosing Stop again ends it, and clearing the cooldown lets the instant stop below
            // start at once.
            choose(host, STOP);
            WatchPowers.clear(host.player, STOP);
            SettingsClient.instant = true;
            // Gives the other player a nonzero m_20256_ value so the check after the instant stop
            // can see it replaced by Vec3.f_82478_.
            other.m_20256_(new Vec3(1, 0, 0));
            choose(host, STOP);
            SettingsClient.instant = false;
            assertTrue(TimeStopRuntime.serverStopped());
            assertEquals(Vec3.f_82478_, other.m_20184_());
        }
    }

    @Test
    void hitsAreQueuedInAStopAndLandWhenTimeResumes() {
        try (Host host = new Host(world)) {
            holdWatch(host, host.player);
            ServerPlayer other = host.login("Other");
            Creeper creeper = creeper(host);
            SettingsClient.instant = true;
            choose(host, STOP);
            SettingsClient.instant = false;
            // The stopper's three hits on the creeper are counted rather than applied, since its
            // m_21223_ stays at 20 until time resumes.
            for (int hit = 0; hit < 3; hit++) host.player.attack(creeper);
            assertEquals(3, TimeStopRuntime.queuedHits(creeper));
            // During the stop, fire damage to the creeper is refused and the other player cannot
            // attack. The stopper's hit on the other player is refused but queued as one hit.
            assertFalse(creeper.m_6469_(creeper.m_269291_().onFire(), 1));
            assertFalse(other.attack(creeper));
            assertFalse(host.player.attack(other));
            assertEquals(1, TimeStopRuntime.queuedHits(other));
            // Fall damage of 3 on the other player is accepted even though that player is frozen.
            assertTrue(other.m_6469_(other.m_269291_().fall(), 3));
            assertTrue(host.player.m_6469_(host.player.m_269291_().generic(), 1), "the stopper is not frozen");
            assertEquals(20, creeper.m_21223_());
            // Resuming lands the queued hits at 2 each: the creeper goes 20 - 3 × 2 = 14, and the
            // other player goes 20 - 3 (fall) - 2 = 15.
            choose(host, STOP);
            assertEquals(14, creeper.m_21223_());
            assertEquals(15, other.m_21223_());
        }
    }

    @Test
    void escapeCountsClicksAtLeastThirtyMillisecondsApartWithinThreeSeconds() {
        try (Host host = new Host(world)) {
            ServerPlayer other = host.login("Other");
            // Here the other player owns the stop, and host.player is the frozen one clicking to
            // escape.
            holdWatch(host, other);
            TimeOptions.set(other.m_20148_(), 4, true);
            WatchPowers.select(other, STOP, 0);
            // Each click carries a session and an explicit time, so the test sets the spacing
            // without sleeping.
            long session = TimeStopEscape.session, t = System.nanoTime(), ms = 1_000_000L;
            // The first click counts and the one 10 ms later is under 30 ms, so it is ignored. The
            // click with session - 1 carries a different session and is ignored too, leaving 1.
            TimeStopEscape.click(host.player, session, t);
            TimeStopEscape.click(host.player, session, t + 10 * ms);
            TimeStopEscape.click(host.player, session - 1, t + 50 * ms);
            assertEquals(1, TimeStopEscape.clientCount);
            // Eighteen clicks 40 ms apart (40 to 720 ms) join the first, making 19.
            for (int click = 1; click < 19; click++) TimeStopEscape.click(host.player, session, t + click * 40 * ms);
            assertEquals(19, TimeStopEscape.clientCount);
            // At 3500 ms only clicks after 500 ms stay in the window. These are 520 to 720 ms
            // (six, since 480 falls out), plus this click, making 7.
            TimeStopEscape.click(host.player, session, t + 3500 * ms);
            assertEquals(7, TimeStopEscape.clientCount);
            // By the end of these nineteen clicks, 40 ms apart, the frozen player is expected to
            // be free.
            for (int click = 1; click < 20; click++) TimeStopEscape.click(host.player, session, t + (3500 + click * 40) * ms);
            assertFalse(TimeStopRuntime.frozenPlayer(host.player));
            assertEquals("You broke free of stopped time!", last(host.player));
        }
    }

    @Test
    void slowDownStepsOncePerFactorTicks() {
        try (Host host = new Host(world)) {
            // With cooldowns off, Slow Down can start again in the loop's second pass right after
            // the first pass ends it.
            host.command("/sakuya cooldowns off");
            holdWatch(host, host.player);
            for (int factor : new int[] {2, 9}) { // 9 is out of range: 4
                SettingsClient.factor = factor;
                choose(host, SLOW);
                int steps = 0;
                for (int tick = 0; tick < 16; tick++) {
                    host.tick(1);
                    // A tick counts as a step when slow time did not pause on it.
                    if (!SlowTimeRuntime.paused()) steps++;
                }
                choose(host, SLOW);
                // Factor 2 gives 16 / 2 = 8 steps, and 9 validates to 4, giving 16 / 4 = 4.
                assertEquals(16 / TimeOptions.validate(factor), steps, "factor " + factor);
            }
            // factor is static, so 4 is put back for later tests.
            SettingsClient.factor = 4;
        }
    }

    @Test
    void recallSamplesItsPathAndNeedsHistoryAndAFreeDestination() {
        // Three samples make two segments, and the fourth value is the health read back below.
        List<RecallRuntime.Sample> path = List.of(new RecallRuntime.Sample(0, 0, 0, 10), new RecallRuntime.Sample(4, 0, 0, 20), new RecallRuntime.Sample(4, 8, 0, 20));
        // The expected values match 0.25 landing halfway along the first segment (0.25 × 2
        // segments = 0.5): x goes 0→4 to give 2 and health goes 10→20 to give 15. A fraction of 2
        // is past the end and gives the last sample, with y 8.
        RecallRuntime.Sample quarter = RecallRuntime.sample(path, .25), end = RecallRuntime.sample(path, 2);
        assertEquals(List.of(2.0, 15F), List.of(quarter.x(), quarter.health()));
        assertEquals(8, end.y());
        try (Host host = new Host(world)) {
            holdWatch(host, host.player);
            host.player.m_6021_(0, 64, 0);
            // 199 ticks is one short of the 10 seconds (200 ticks) recall needs, so the first
            // select is refused.
            host.tick(199);
            WatchPowers.select(host.player, RECALL, 0);
            assertEquals("Recall needs 10 seconds of recorded history.", last(host.player));
            // Two more ticks make 201, which is enough history. The player then moves away and
            // stone fills (0, 65, 0), one above the start at (0, 64, 0), so the destination is
            // blocked.
            host.tick(2);
            host.player.m_6021_(5, 64, 0);
            host.server.m_129783_().setBlock(new BlockPos(0, 65, 0), Blocks.STONE.m_49966_());
            WatchPowers.select(host.player, RECALL, 0);
            assertEquals("Your recall destination is obstructed or unavailable.", last(host.player));
            // A refused recall leaves no recall running.
            assertFalse(RecallRuntime.any());
        }
    }

    @Test
    void powersBlockEachOther() {
        try (Host host = new Host(world)) {
            ServerPlayer player = host.player, other = host.login("Other");
            holdWatch(host, player);
            holdWatch(host, other);
            // 201 ticks gives both players enough history for Recall, as in the test above.
            host.tick(201);
            // While the other player's recall runs, no one else may start Slow Down.
            WatchPowers.select(other, RECALL, 0);
            WatchPowers.select(player, SLOW, 0);
            assertEquals("Wait for Recall to finish.", last(player));
            // 60 ticks later the recall is over and the player's Slow Down starts. It then blocks
            // Speed Up and Stop for the other player and Recall for its own user.
            host.tick(60);
            WatchPowers.select(player, SLOW, 0);
            WatchPowers.select(other, FAST, 0);
            assertEquals("End Slow Down before using Speed Up.", last(other));
            WatchPowers.select(other, STOP, 0);
            assertNull(TimeStopRuntime.owner);
            WatchPowers.select(player, RECALL, 0);
            assertEquals("End the current time power before recalling.", last(player));
            // The slowing player may still start a stop, after which selecting Speed Up is
            // refused.
            WatchPowers.select(player, STOP, 0);
            WatchPowers.select(player, FAST, 0);
            assertEquals("End time stop before selecting another power.", last(player));
        }
    }

    @Test
    void theWatchWearsOutsideCreativeWhenAPowerStarts() {
        try (Host host = new Host(world)) {
            // holdWatch returns the held stack, so its m_41773_ value can be read after each
            // select.
            ItemStack watch = holdWatch(host, host.player);
            WatchPowers.select(host.player, FAST, 0); // starts: wears
            WatchPowers.select(host.player, FAST, 0); // ends
            WatchPowers.select(host.player, FAST, 0); // cooling: refused
            // Only the starting select wore the watch, since ending the power and the refused
            // select during cooldown leave m_41773_ at 1.
            assertEquals(1, watch.m_41773_());
            host.player.creative = true;
            // Starting Slow Down in creative leaves the value at 1.
            WatchPowers.select(host.player, SLOW, 0);
            assertEquals(1, watch.m_41773_());
            host.player.creative = false;
            // This select ends the Slow Down begun in creative. The stop chosen after
            // m_41721_(1560) starts a power and is expected to make m_41619_ true.
            WatchPowers.select(host.player, SLOW, 0);
            watch.m_41721_(1560);
            WatchPowers.select(host.player, STOP, 0);
            assertTrue(watch.m_41619_());
        }
    }
}

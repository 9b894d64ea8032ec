/*
 * Exercises the rules behind Sakuya's fight on a live Host, one scenario per test: the
 * single-Sakuya claim and its survival across a server restart, boss bar and theme only for
 * players who hit her, the death-screen quote, how she ends a nearby player's stop or slow, knife
 * stasis on a creeper, her recall, going home, regeneration, teleports and melee, and her own
 * slow-downs. Helpers summon her by command and list every SakuyaEntity in a level; ticking,
 * hitting and dialogue checks come from SakuyaFightTest, whose tick runs TimeStopRuntime.freeze on
 * each entity before every host tick.
 */
package dev.talmevia;

import static dev.talmevia.SakuyaFightTest.hit;
import static dev.talmevia.SakuyaFightTest.said;
import static dev.talmevia.SakuyaFightTest.tick;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeSpawnEggItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules under Sakuya's fight. */
class SakuyaRulesTest {
    /**
     * Exact feedback for a refused summon; it is compared both as command output and as the
     * restarted console's first feedback line.
     */
    static final String REFUSED = "Could not summon Sakuya. Only one Sakuya may exist in this world save, including unloaded chunks.";
    @TempDir Path world;

    /**
     * The command's success is asserted before listing, so get(0) assumes she is the first Sakuya
     * in that level.
     */
    static SakuyaEntity summon(Host host) {
        assertEquals("Summoned Sakuya Izayoi.", host.command("/sakuya spawn entity"));
        return sakuyas(host.server.m_129783_()).get(0);
    }

    /**
     * Scans every entity of the level, not only those near the player, and keeps the SakuyaEntity
     * ones in iteration order.
     */
    static List<SakuyaEntity> sakuyas(ServerLevel level) {
        return level.entities().stream().filter(SakuyaEntity.class::isInstance).map(SakuyaEntity.class::cast).toList();
    }

    @Test
    void oneSakuyaPerWorldSaveUntilSheIsKilled() {
        try (Host host = new Host(world)) {
            ServerLevel level = host.server.m_129783_();
            SakuyaEntity first = summon(host);
            ItemStack eggs = new ItemStack(SakuyaContent.SPAWN_EGG.get(), 2);
            host.player.m_21008_(InteractionHand.MAIN_HAND, eggs);
            ForgeSpawnEggItem egg = (ForgeSpawnEggItem) SakuyaContent.SPAWN_EGG.get();
            // With her alive the egg returns FAIL; the count of 1 after the later successful use
            // shows this refusal used up no egg.
            assertEquals(InteractionResult.FAIL, egg.useOn(host.player, InteractionHand.MAIN_HAND, new BlockPos(3, -1, 0)));
            assertEquals(REFUSED, host.command("/sakuya spawn entity"));
            assertEquals(List.of(first), sakuyas(level));

            // A hit of 50 damage: she must be dead, and the item entities in her box must be
            // exactly the watch and the disc, in that order.
            hit(host.player, first, 50);
            assertFalse(first.m_6084_());
            assertEquals(List.of(SakuyaContent.WATCH.get(), SakuyaContent.MUSIC_DISC.get()), level.m_45976_(ItemEntity.class,
                    first.m_20191_()).stream().map(drop -> drop.stack.m_41720_()).toList());
            // Her death frees the claim, so the egg now returns CONSUME and the new Sakuya is the
            // only one in the level.
            assertEquals(InteractionResult.CONSUME, egg.useOn(host.player, InteractionHand.MAIN_HAND, new BlockPos(3, -1, 0)));
            assertEquals(1, eggs.m_41613_());
            assertEquals(1, sakuyas(level).size());

            // The first server is stopped and a fresh one started on the same directory; its
            // refusal shows the claim outlived the first server.
            host.server.stop();
            MinecraftServer restarted = new MinecraftServer(world);
            restarted.start();
            CommandSourceStack console = restarted.createCommandSourceStack();
            restarted.runCommand(console, "/sakuya spawn entity");
            restarted.stop();
            // Only the first feedback line of the console source is read.
            assertEquals(REFUSED, console.feedback.get(0).getString(), "the claim is kept with the world");
        }
    }

    @Test
    void bossBarAndBattleMusicOnlyForProvokedPlayers() {
        try (Host host = new Host(world)) {
            SakuyaEntity sakuya = summon(host);
            ServerPlayer other = host.login("Other");
            other.m_6021_(0, 0, 5);
            // Only Other hits her, for 1 damage; after 10 ticks the bar is shown to Other alone
            // and the host's client has played no theme.
            hit(other, sakuya, 1);
            tick(host, 10);
            assertEquals(List.of("Sakuya Izayoi"), ServerBossEvent.shownTo(other).stream().map(bar -> bar.getName().getString()).toList());
            assertEquals(List.of(), ServerBossEvent.shownTo(host.player));
            assertEquals(List.of(), host.client.m_91106_().played("sakuya:sakuya_theme"));

            // Once the host player hits her too, two ticks are enough for one bar and one play of
            // the theme.
            hit(host.player, sakuya, 1);
            tick(host, 2);
            assertEquals(1, ServerBossEvent.shownTo(host.player).size());
            assertEquals(1, host.client.m_91106_().played("sakuya:sakuya_theme").size());
        }
    }

    @Test
    void deathQuoteForAPlayerSheKillsOnly() {
        try (Host host = new Host(world)) {
            SakuyaEntity sakuya = summon(host);
            host.player.m_6021_(5, 0, 0);
            hit(host.player, sakuya, 1);
            host.player.m_21153_(1);
            // The loop stops as soon as the player is dead or after 300 ticks; the death screen is
            // then set on the client by hand so a frame of it can be scanned.
            for (int i = 0; i < 300 && host.player.m_6084_(); i++) tick(host, 1);
            host.client.m_91152_(new DeathScreen(null, false));
            assertTrue(quoteShown(host));

            ServerPlayer respawned = host.server.respawn(host.player);
            // This death comes from 100 fall damage with no Sakuya behind it, so the next frame
            // must lack the quote colour.
            respawned.m_6469_(respawned.m_269291_().fall(), 100);
            assertFalse(respawned.m_6084_());
            assertFalse(quoteShown(host));
        }
    }

    /** The quote's box on the death screen, in its frame colour. */
    static boolean quoteShown(Host host) {
        // Renders one frame and scans it column by column, returning at the first pixel exactly
        // equal to that ARGB value; any other shade, even one step off, does not count.
        BufferedImage frame = host.client.renderFrame(0);
        for (int x = 0; x < frame.getWidth(); x++)
            for (int y = 0; y < frame.getHeight(); y++)
                if (frame.getRGB(x, y) == 0xFFE1EAF1) return true;
        return false;
    }

    @Test
    void breaksANearbyPlayersStopOrSlowAfter20Ticks() {
        try (Host host = new Host(world)) {
            SakuyaEntity sakuya = summon(host);
            host.player.m_6021_(5, 0, 0);
            host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SakuyaContent.WATCH.get()));
            // Mode 0 is chosen through the network entry with the watch in hand, then ticked until
            // the stop is live, at most 100 ticks.
            TimeStopNetwork.select(0, 0);
            for (int i = 0; i < 100 && !TimeStopRuntime.serverStopped(); i++) tick(host, 1);
            // 15 ticks into the stop the player still owns it; 10 more, 25 in all, and the owner
            // is gone, which fits a 20-tick limit.
            tick(host, 15);
            assertEquals(host.player.m_20148_(), TimeStopRuntime.owner);
            tick(host, 10);
            assertNull(TimeStopRuntime.owner);
            // The player has not hit her yet, so no STOP line is expected even though she ended
            // the stop.
            assertFalse(said(host, SakuyaDialogue.STOP), "no line for a player who did not provoke her");

            // Once she is provoked, the same rule ends a slow-down in mode 1 within 30 ticks, and
            // this time she says a SLOW line.
            hit(host.player, sakuya, 1);
            TimeStopNetwork.select(1, 0);
            tick(host, 15);
            assertEquals(host.player.m_20148_(), SlowTimeRuntime.owner);
            tick(host, 15);
            assertNull(SlowTimeRuntime.owner);
            assertTrue(said(host, SakuyaDialogue.SLOW));
        }
    }

    @Test
    void stasisOnAHostileMob() {
        try (Host host = new Host(world)) {
            summon(host);
            ServerLevel level = host.server.m_129783_();
            Creeper creeper = EntityType.f_20558_.create(level);
            creeper.m_6021_(6, 0, 0);
            level.m_7967_(creeper);
            // The creeper gets a velocity before it is frozen, so the check after stasis can show
            // that exact velocity came back.
            creeper.m_20256_(new Vec3(0.05, 0, 0));
            for (int i = 0; i < 40 && !MobStasis.frozen(creeper); i++) tick(host, 1);
            assertTrue(MobStasis.client.contains(creeper.m_20148_()));
            // Exactly six knives flagged stasisKnife must be found in the box around the creeper.
            assertEquals(6, level.m_45976_(KnifeEntity.class, creeper.m_20191_().m_82400_(4)).stream().filter(knife -> knife.stasisKnife).count());
            double x = creeper.m_20185_();
            tick(host, 5);
            // Exact equality of x after 5 more ticks shows the frozen creeper did not move at all.
            assertEquals(x, creeper.m_20185_());
            tick(host, 30);
            assertFalse(MobStasis.frozen(creeper));
            assertEquals(new Vec3(0.05, 0, 0).toString(), creeper.m_20184_().toString());
        }
    }

    @Test
    void recallsHerStatusWhenSheBurns() {
        try (Host host = new Host(world)) {
            SakuyaEntity sakuya = summon(host);
            tick(host, 30);
            sakuya.m_6021_(3, 0, 3);
            // She is moved to (3, 0, 3) and given m_7311_(100); one tick is enough for recallTick
            // to leave -1, and 60 ticks later it is back at -1.
            sakuya.m_7311_(100);
            tick(host, 1);
            assertTrue(sakuya.recallTick >= 0);
            tick(host, 60);
            assertEquals(-1, sakuya.recallTick);
            assertEquals(0, sakuya.m_20094_());
            // Summing x and z only tests their total, so this checks she returned from (3, 0, 3)
            // to a spot whose coordinates add to 0.
            assertEquals(0, sakuya.m_20185_() + sakuya.m_20189_(), "back where she stood before");
        }
    }

    /** Ticks the fight until done (at most max ticks), the player's health topped up before each tick. */
    static void fight(Host host, int max, BooleanSupplier done) {
        // done is checked before each tick, so a condition already true ticks nothing; with max 1
        // and () -> false it is a single topped-up tick.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            host.player.m_21153_(20);
            tick(host, 1);
        }
    }

    @Test
    void goesHomeOnceAProvokerDiedAndTheOthersLeft() {
        try (Host host = new Host(world)) {
            SakuyaEntity sakuya = summon(host);
            ServerPlayer other = host.login("Other");
            ServerPlayer third = host.login("Third");
            // Each of the three players stands at (5, 0, 0) and hits her, with 11 ticks after each
            // hit.
            for (ServerPlayer player : List.of(host.player, other, third)) {
                player.m_6021_(5, 0, 0);
                hit(player, sakuya, 1);
                tick(host, 11);
            }
            // The host player dies from 100 fall damage and Other logs out before the same tick;
            // she then targets Third and is away from the origin.
            host.player.m_6469_(host.player.m_269291_().fall(), 100);
            host.server.logout(other);
            tick(host, 1);
            assertSame(third, sakuya.m_5448_());
            assertNotEquals(Vec3.f_82478_, sakuya.m_20182_());
            // Third moving 100 blocks away is enough, within one tick, for her to drop the target
            // and stand at the origin again.
            third.m_6021_(100, 0, 0);
            tick(host, 1);
            assertNull(sakuya.m_5448_());
            assertEquals(Vec3.f_82478_, sakuya.m_20182_());
        }
    }

    @Test
    void regeneratesTwoASecondIdleAndOneInAFightAfter500UnhurtTicks() {
        try (Host host = new Host(world)) {
            SakuyaEntity sakuya = summon(host);
            // Set to 30, she gains 2 over 20 idle ticks, reaching 32: two per second at 20 ticks a
            // second.
            sakuya.m_21153_(30);
            tick(host, 20);
            assertEquals(32, sakuya.m_21223_());
            host.player.m_6021_(5, 0, 0);
            // A hit of 2 brings her back to 30; the loop then counts single topped-up fight ticks
            // until her health changes, capped at 1000, and expects at least 500 of them and a
            // gain of exactly 1.
            hit(host.player, sakuya, 2);
            int ticks = 0;
            for (; ticks < 1000 && sakuya.m_21223_() == 30; ticks++) fight(host, 1, () -> false);
            assertTrue(ticks >= 500, "healed after " + ticks);
            assertEquals(31, sakuya.m_21223_());
        }
    }

    @Test
    void throwsKnivesTeleportsBehindThePlayerAndStrikesUpClose() {
        try (Host host = new Host(world)) {
            SakuyaEntity sakuya = summon(host);
            ServerPlayer player = host.player; // looking along +z
            player.m_6021_(5, 0, 0);
            hit(player, sakuya, 1);
            int teleports = 0;
            boolean knifed = false;
            for (int i = 0; i < 600; i++) {
                Vec3 was = sakuya.m_20182_();
                fight(host, 1, () -> false);
                knifed |= player.m_21223_() < 20;
                if (was.equals(sakuya.m_20182_())) continue;
                teleports++; // from where the player stands and faces when she lands; her opening lands 9 away, to within rounding
                Vec3 look = player.m_20154_();
                double dx = sakuya.m_20185_() - player.m_20185_(), dz = sakuya.m_20189_() - player.m_20189_(), away = Math.hypot(dx, dz);
                // Each landing must be behind the player (offset dotted with the look vector at
                // most 0.001), 5 to 9 blocks away horizontally, and exactly 3 above the player's
                // y.
                assertTrue(dx * look.f_82479_ + dz * look.f_82481_ <= 0.001 && away >= 5 - 1e-9 && away <= 9 + 1e-9 && sakuya.m_20186_() == player.m_20186_() + 3,
                        "teleported to " + sakuya.m_20182_() + " from " + player.m_20182_());
            }
            assertTrue(knifed);
            assertTrue(teleports >= 3, teleports + " teleports");

            boolean melee = false; // a knife takes 6, her blade 1
            for (int i = 0; i < 2000 && !melee; i++) {
                player.m_6021_(sakuya.m_20185_() + 1, sakuya.m_20186_(), sakuya.m_20189_());
                player.f_19802_ = 0;
                fight(host, 1, () -> false);
                // Health is topped up to 20 before each tick, so the loss is one tick's damage; a
                // loss leaving remainder 1 mod 6, such as 1 or 7, counts as a blade strike, with
                // or without knives.
                melee = (20 - player.m_21223_()) % 6 == 1;
            }
            assertTrue(melee);

            // Waits up to 20 ticks for TimeStopRuntime.owner to be null before she is tested
            // again.
            fight(host, 20, () -> TimeStopRuntime.owner == null); // past a teleport's short stop
            Vec3 stood = sakuya.m_20182_();
            // The player is put one block over and 5 above her spot; she must then stand one above
            // the player and, later, at her spot raised by 0.5.
            player.m_6021_(stood.f_82479_ + 1, stood.f_82480_ + 5, stood.f_82481_);
            tick(host, 1);
            assertEquals(player.m_20186_() + 1, sakuya.m_20186_(), "behind a player four blocks above her");
            boolean struck = false;
            // The loop ends when her y is the stood y plus 0.5 or after 30 ticks; any nonzero
            // player velocity in between counts as a strike.
            for (int i = 0; i < 30 && sakuya.m_20186_() != stood.f_82480_ + 0.5; i++) {
                tick(host, 1);
                struck |= !player.m_20184_().equals(Vec3.f_82478_);
            }
            assertTrue(struck, "struck and knocked back");
            assertEquals(stood.m_82520_(0, 0.5, 0), sakuya.m_20182_(), "then back where she stood");
        }
    }

    @Test
    void rollsSlowDownsThatTheWatchCanBreak() {
        try (Host host = new Host(world)) {
            SakuyaEntity sakuya = summon(host);
            host.player.m_6021_(5, 0, 0);
            hit(host.player, sakuya, 1);
            // Fights up to 4000 ticks until she owns a slow-down, which the client must also see
            // as hers.
            fight(host, 4000, () -> SlowTimeRuntime.owner != null);
            assertEquals(sakuya.m_20148_(), SlowTimeRuntime.clientOwner);
            int paused = 0; // counted outside her teleports' short stops
            // Ticks inside a teleport's stop are skipped, so exactly 8 counted ticks are sampled;
            // she is never paused and the player is paused in 6 of them.
            for (int counted = 0; counted < 8; tick(host, 1)) {
                if (TimeStopRuntime.owner != null) continue;
                assertFalse(TimeStopRuntime.freeze(sakuya));
                if (TimeStopRuntime.freeze(host.player)) paused++;
                counted++;
            }
            assertEquals(6, paused, "the others step one tick in four");
            fight(host, 180, () -> false);
            assertEquals(sakuya.m_20148_(), SlowTimeRuntime.owner);
            // After 180 more ticks she still owns it; it must end within the next 60.
            fight(host, 60, () -> SlowTimeRuntime.owner == null);
            assertNull(SlowTimeRuntime.owner, "over after 200 of its ticks");

            fight(host, 4000, () -> SlowTimeRuntime.owner != null);
            host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SakuyaContent.WATCH.get()));
            // Selecting mode 1 with the watch during her slow-down leaves no owner at all and puts
            // that mode on cooldown for the player.
            TimeStopNetwork.select(1, 0);
            assertNull(SlowTimeRuntime.owner);
            assertTrue(WatchPowers.cooldownTicks(host.player, 1) > 0);
        }
    }
}

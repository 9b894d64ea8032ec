/*
 * Runs /sakuya commands through the host's dispatcher and reads back the messages the player gets.
 * One test writes values, closes the host and opens a new one on the same world folder to see them
 * restored from serverconfig. Another checks suggestions, error texts, the clearing of recharges
 * already running and the split by permission level. The third writes an old-format config and
 * checks that its cooldowns move to the new defaults on load, while a value set afterwards
 * survives the next restart. Each host closes before the next one opens on that folder.
 */
package dev.talmevia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /sakuya commands write the world's server config, which the host reads back after a restart. */
class CommandsTest {
    @TempDir Path world;

    @Test
    void savedValuesAreReadBackAfterARestart() {
        // The first host only writes; whatever the second sees must come from the saved file.
        try (Host host = new Host(world)) {
            host.command("/sakuya slowdown duration infinite");
            host.command("/sakuya timestop minimumcooldown 10");
            assertEquals("Recall cooldown = off. Saved for this world. Duration changes apply to the next activation.",
                    host.command("/sakuya recall cooldown off"));
        }
        // The second host opens on the same folder, so the settings must be read back from
        // serverconfig.
        try (Host host = new Host(world)) {
            String settings = host.command("/sakuya settings");
            assertTrue(settings.contains("• Slowdown duration: infinite (selected factor; default 4x)"), settings);
            // Setting only the minimum leaves the maximum as it was, so the range shows 10 to 150
            // seconds.
            assertTrue(settings.contains("• Time stop cooldown: 10–150s"), settings);
            assertTrue(settings.contains("• Recall cooldown: off"), settings);
        }
    }

    @Test
    void branchesPermissionsAndValidation() {
        try (Host host = new Host(world)) {
            var dispatcher = host.server.getDispatcher();
            var source = host.player.m_20203_();
            // Suggestions are asked for without the leading slash and come back in registration
            // order; recall offers only cooldown, and slowdown duration suggests infinite.
            assertEquals(List.of("duration", "cooldown", "minimumcooldown"), dispatcher.suggest("sakuya timestop ", source));
            assertEquals(List.of("cooldown"), dispatcher.suggest("sakuya recall ", source));
            assertEquals(List.of("infinite"), dispatcher.suggest("sakuya slowdown duration ", source));

            // The first text is for input that isn't a whole number or isn't allowed there, such
            // as infinite for a cooldown; the second is for numbers outside the range: durations 1
            // to 1000000, cooldowns 0 to 1000000.
            String whole = "Use whole seconds (1 to 1000000), infinite for durations, or on/off for cooldowns.";
            String range = "Duration must be 1 to 1000000 seconds or infinite; cooldowns may also be 0.";
            assertEquals(whole, host.command("/sakuya timestop duration soon"));
            assertEquals(whole, host.command("/sakuya recall cooldown infinite"));
            // Zero is refused for a duration, -1 for a cooldown, and 1000001 for both.
            assertEquals(range, host.command("/sakuya speedup duration 0"));
            assertEquals(range, host.command("/sakuya slowdown cooldown -1"));
            assertEquals(range, host.command("/sakuya timestop minimumcooldown 1000001"));

            // Turning a cooldown off (or to 0) ends the recharge players are waiting on
            WatchPowers.recharge(host.player, 1, 400);
            host.command("/sakuya slowdown cooldown 0");
            assertEquals(0, WatchPowers.cooldownTicks(host.player, 1));
            // Turning the cooldown back on keeps the 0 seconds just set, so settings then show 0s.
            host.command("/sakuya slowdown cooldown on");
            assertTrue(host.command("/sakuya settings").contains("• Slowdown cooldown: 0s"));
            // A recharge in slot 3 is ended by the global cooldowns off, which also shows each
            // cooldown as off.
            WatchPowers.recharge(host.player, 3, 400);
            assertEquals("Sakuya cooldowns off. Saved for this world.", host.command("/sakuya cooldowns off"));
            assertEquals(0, WatchPowers.cooldownTicks(host.player, 3));
            assertTrue(host.command("/sakuya settings").contains("• Time stop cooldown: off"));
            // Turning all cooldowns back on restores the stored values, such as recall's 90
            // seconds.
            host.command("/sakuya cooldowns on");
            assertTrue(host.command("/sakuya settings").contains("• Recall cooldown: 90s"));

            // Below level 2 only the settings are open
            host.player.permissionLevel = 0;
            // With permission level 0, the only suggestion left under /sakuya is settings, and the
            // other branches read as unknown commands.
            assertEquals(List.of("settings"), dispatcher.suggest("sakuya ", host.player.m_20203_()));
            for (String line : List.of("/sakuya timestop duration 5", "/sakuya cooldowns off", "/sakuya spawn entity"))
                assertTrue(host.command(line).startsWith("Unknown or incomplete command"), line);
            // The refused duration command left the time stop duration at 150 seconds.
            assertTrue(host.command("/sakuya settings").contains("• Time stop duration: 150s"));
        }
    }

    @Test
    void oldDefaultCooldownsAreMigratedOnce() throws Exception {
        // A host on another world is opened and closed first, so the old world loads after another
        // world's settings were read in the same session.
        new Host(world.resolve("new")).close(); // another world played first in the same session
        Path old = world.resolve("old");
        Files.createDirectories(old.resolve("serverconfig"));
        // Version 0 marks the file as older than the current cooldown rules, and these are the
        // older cooldown values.
        Files.writeString(old.resolve("serverconfig/sakuya-server.toml"), """
                watchCooldownMaximumSeconds = 300
                watchCooldownMinimumSeconds = 120
                independentSlowdownCooldownSeconds = 120
                speedupCooldownSeconds = 45
                recallCooldownSeconds = 180
                cooldownRulesVersion = 0
                """);
        try (Host host = new Host(old)) {
            String settings = host.command("/sakuya settings");
            // After the migration, time stop runs from 60 to 150 seconds, slowdown drops to 60,
            // recall to 90, and speed-up stays at 45.
            assertTrue(settings.contains("• Time stop cooldown: 60–150s"), settings);
            assertTrue(settings.contains("• Slowdown cooldown: 60s"), settings);
            assertTrue(settings.contains("• Speed-up cooldown: 45s"), settings);
            assertTrue(settings.contains("• Recall cooldown: 90s"), settings);
            // Setting recall back to 180 after the migration checks that the next load does not
            // migrate it again.
            host.command("/sakuya recall cooldown 180");
        }
        try (Host host = new Host(old)) {
            assertTrue(host.command("/sakuya settings").contains("• Recall cooldown: 180s"));
            // The cooldown is kept in ticks: 180 seconds at 20 ticks a second is 3600.
            assertEquals(180 * 20, SakuyaSettings.recallCooldown());
        }
    }
}

package dev.talmevia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sakuya summoned by command, provoked by the player's hit; her opening, her time stop at half health (her strikes in it queued), her recall at a quarter. */
class SakuyaFightTest {
    @TempDir Path world;

    @Test
    void fightsThePlayerWhoProvokedHer() {
        try (Host host = new Host(world)) {
            assertEquals("Summoned Sakuya Izayoi.", host.command("/sakuya spawn entity"));
            SakuyaEntity sakuya = host.server.m_129783_().m_45976_(SakuyaEntity.class, host.player.m_20191_()).get(0);
            host.player.m_6021_(5, 0, 0);
            hit(host.player, sakuya, 4);
            tick(host, 30);
            assertSame(host.player, sakuya.m_5448_());
            assertTrue(said(host, SakuyaDialogue.ENGAGE));

            tick(host, 70);
            host.player.m_21153_(20);
            // This hit sets off her time stop; the 5 ticks after it let her take ownership.
            hit(host.player, sakuya, 21);
            tick(host, 5);
            assertEquals(sakuya.m_20148_(), TimeStopRuntime.owner);
            // Ownership comes first, and time counts as stopped only after a warmup, so this waits
            // up to 100 ticks.
            for (int i = 0; i < 100 && !TimeStopRuntime.serverStopped(); i++) tick(host, 1);
            assertTrue(TimeStopRuntime.serverStopped());
            sakuya.forceMelee = 100; // up close in her own stop she strikes too, and the hit waits for time to resume
            // She is kept beside the player every tick until one strike is queued; after 40 ticks
            // the assertion below reports the failure.
            for (int i = 0; i < 40 && TimeStopRuntime.queuedHits(host.player) == 0; i++) {
                sakuya.m_6034_(host.player.m_20185_() + 1, host.player.m_20186_(), host.player.m_20189_());
                tick(host, 1);
            }
            assertEquals(1, TimeStopRuntime.queuedHits(host.player));
            // Queued hits land only once the stop ends, so health is read after the owner clears
            // and 5 more ticks have passed.
            for (int i = 0; i < 200 && TimeStopRuntime.owner != null; i++) tick(host, 1);
            assertNull(TimeStopRuntime.owner);
            tick(host, 5);
            assertEquals(5f, host.player.m_21223_(), "the volley leaves the player at 5 health");

            host.player.m_21153_(20);
            hit(host.player, sakuya, 13);
            // recallTick stays negative while no recall runs; at zero or above a recall is under
            // way, and it is back to -1 when done.
            for (int i = 0; i < 100 && sakuya.recallTick < 0; i++) tick(host, 1);
            assertTrue(sakuya.recallTick >= 0);
            tick(host, 60);
            assertEquals(-1, sakuya.recallTick);
            assertTrue(sakuya.m_21223_() > 25f, "recalled to " + sakuya.m_21223_());
        }
    }

    /** Server and client ticks; before each, the engine's freeze hook on every entity (as the real mod's mixin calls it). */
    static void tick(Host host, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // The freeze hook runs before each host tick, so a stopped entity is held on the same
            // tick it would otherwise move.
            host.server.m_129783_().entities().forEach(TimeStopRuntime::freeze);
            host.tick(1);
        }
    }

    /** The player strikes her with a weapon of that attack damage. */
    static void hit(Player player, SakuyaEntity sakuya, double damage) {
        player.m_21051_(Attributes.f_22281_).m_22100_(damage);
        assertTrue(player.attack(sakuya));
    }

    /** Whether the player was told one of these lines by Sakuya. */
    static boolean said(Host host, String[] lines) {
        // Messages carry the speaker's name as a prefix, which is stripped before comparing them
        // with the dialogue lines.
        return host.player.messages.stream().map(Component::getString).anyMatch(m -> List.of(lines).contains(m.replace("<Sakuya Izayoi> ", "")));
    }
}

package dev.talmevia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One command through the host: the player's chat command reaches the mod's dispatcher and its answer reaches the player. */
class CommandTest {
    @TempDir Path world;

    @Test
    void setsTheTimeStopDurationAndShowsIt() throws Exception {
        try (Host host = new Host(world)) {
            // The reply is one line; Host.command joins messages with newlines.
            assertEquals("Time stop duration = 30. Saved for this world. Duration changes apply to the next activation.",
                    host.command("/sakuya timestop duration 30"));
            assertTrue(host.command("/sakuya settings").contains("• Time stop duration: 30s"));
            // The value is saved in the world's serverconfig TOML.
            assertTrue(Files.readString(world.resolve("serverconfig/sakuya-server.toml")).contains("timeStopSeconds = 30"));
        }
    }
}

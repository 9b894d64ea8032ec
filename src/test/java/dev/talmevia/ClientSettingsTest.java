/*
 * Drives the settings screen with synthetic key, mouse and character input on the test client,
 * then checks both the rendered rows and SettingsClient's static fields. Edits stay as drafts on
 * the screen until Save, which copies them into SettingsClient, closes the screen and writes a
 * properties file under config; closing with Escape drops them. The factor field accepts only 2 to
 * 8: while it holds anything else, the row is drawn red and both Enter and Save refuse it. The row
 * and column constants come from the screen layout in the comment below them.
 */
package dev.talmevia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The settings key opens SettingsScreen; Save writes config/sakuya-client.properties, read back at start. */
class ClientSettingsTest {
    /**
     * The path is relative to the working directory, not to the temp world, so every test in the
     * run shares one file.
     */
    static final Path FILE = Path.of("config", "sakuya-client.properties");
    // Screen 427x240: rows 280 wide from x 73, 26 high every 28 from y 24; the volume track starts at x 85, 256 long
    static final int X = 200, VOLUME = 37, GREYSCALE = 65, FACTOR = 93, INSTANT = 121, JUKEBOX = 149, SAVE = 177;
    @TempDir Path world;

    /**
     * The file is removed before and after each test so that a file left by another test or an
     * earlier run is never loaded or checked.
     */
    @BeforeEach @AfterEach
    void noSavedSettings() throws Exception { Files.deleteIfExists(FILE); }

    /** A left click there. */
    static void click(Host host, int x, int y) {
        host.client.mouseMove(x, y);
        // Button 0, action 1 then 0: a press followed by a release at the same spot, which is what
        // the rows treat as a click.
        host.client.mouseButton(0, 1);
        host.client.mouseButton(0, 0);
    }

    /** The row's text in a frame of the screen. */
    static String row(Host host, String start) {
        // Rendering a frame fills frameText with the strings drawn, and the row is picked by its
        // leading label.
        host.client.renderFrame(0);
        return host.client.frameText.stream().filter(text -> text.startsWith(start)).findFirst().orElseThrow();
    }

    /** The factor row's text painted red. */
    static boolean red(Host host) {
        var image = host.client.renderFrame(0);
        // Scans the row's full width, x 73 to 352, on two pixel lines just above the factor row's
        // centre at y 93; a single pixel in the red text colour on either line is enough.
        return java.util.stream.IntStream.range(73, 353).anyMatch(x -> image.getRGB(x, FACTOR - 3) == 0xFFFF6666 || image.getRGB(x, FACTOR - 1) == 0xFFFF6666);
    }

    @Test
    void settingsAreEditedSavedAndReadAtStart() throws Exception {
        try (Host host = new Host(world)) {
            // The settings key only has an effect after a tick, so the screen is checked after
            // host.tick(1).
            host.client.keyPress(75);
            host.tick(1);
            assertInstanceOf(SettingsScreen.class, host.client.f_91080_);
            // The press at the middle of the 256-pixel track and the drag to its quarter point put
            // the volume at 25%; the right arrow then adds 1, giving the 26% checked below.
            host.client.mouseMove(85 + 128, VOLUME);
            host.client.mouseButton(0, 1);
            host.client.mouseMove(85 + 64, VOLUME); // drag the knob
            host.client.mouseButton(0, 0);
            host.client.keyPress(262); // right arrow: one more
            assertEquals("Watch SFX: 26%", row(host, "Watch SFX"));
            click(host, X, GREYSCALE);
            click(host, X, FACTOR);
            // A valid factor of 6 is typed and then taken with Enter (257).
            host.client.charTyped('6');
            host.client.keyPress(257);
            click(host, X, INSTANT);
            click(host, X, JUKEBOX);
            // The volume field still holds its value from before the screen opened, even though
            // the screen shows 26%.
            assertEquals(100, SettingsClient.watchSfxVolume); // drafts only until Save
            click(host, X, SAVE);
            // Save closes the screen and only then are the drafts applied, so factor now reads 6.
            assertNull(host.client.f_91080_);
            assertEquals(6, SettingsClient.factor);
        }
        Properties saved = new Properties();
        try (Reader reader = Files.newBufferedReader(FILE)) { saved.load(reader); }
        // The property names are fixed by the file format: the instant setting is saved as
        // instantFreeze while its field is named instant.
        assertEquals(Map.of("watchSfxVolume", "26", "grayscale", "false", "factor", "6", "instantFreeze", "true", "jukeboxTimeEffects", "false"), saved);

        // The next start: SettingsClient loaded anew reads the file
        URL classes = SettingsClient.class.getProtectionDomain().getCodeSource().getLocation();
        // A fresh loader, with only the mod's class location and the platform loader as its
        // parent, loads SettingsClient a second time and runs its static initialiser, which must
        // read the saved file; each field must then equal the value in the running class.
        try (URLClassLoader start = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
            Class<?> client = Class.forName(SettingsClient.class.getName(), true, start);
            for (String field : new String[] {"watchSfxVolume", "grayscale", "factor", "instant", "jukeboxTimeEffects"})
                assertEquals(SettingsClient.class.getField(field).get(null), client.getField(field).get(null), field);
        }
    }

    @Test
    void theFactorFieldTakesOnlyTwoToEightAndClosingDiscards() {
        try (Host host = new Host(world)) {
            // The values from before the screen opens are recorded so the end of the test can show
            // that closing without Save left them as they were.
            int factor = SettingsClient.factor;
            boolean greyscale = SettingsClient.grayscale;
            host.client.keyPress(75);
            host.tick(1);
            click(host, X, FACTOR);
            host.client.charTyped('9');
            host.client.keyPress(257); // Enter does not take it
            // Brackets and the trailing underscore mark a field that is still being edited; 9
            // stays there because Enter refused it.
            assertEquals("Slow / fast factor: [9_]x", row(host, "Slow / fast"));
            assertTrue(red(host));
            click(host, X, SAVE); // nor does Save
            assertInstanceOf(SettingsScreen.class, host.client.f_91080_);
            // A refused Save keeps the screen open and writes no file.
            assertFalse(Files.exists(FILE));
            // Backspace (259) removes the 9.
            host.client.keyPress(259);
            // Only 123 remains: the letter is refused, and the 4 after three digits is refused as
            // well.
            for (char c : "1a234".toCharArray()) host.client.charTyped(c);
            assertEquals("Slow / fast factor: [123_]x", row(host, "Slow / fast"));
            host.client.keyPress(259);
            host.client.charTyped('3');
            // After this Backspace and a 3, the field reads as a valid 3 (no red), which the click
            // off the rows then takes, as the next assertion shows.
            assertFalse(red(host));
            // The point (10, 10) lies left of the rows, which start at x 73, so it hits no row.
            click(host, 10, 10); // a click off the rows takes a valid factor
            assertEquals("Slow / fast factor: 3x", row(host, "Slow / fast"));

            click(host, X, GREYSCALE);
            // Escape (256) closes the screen and drops the greyscale toggle and the new factor, so
            // neither field changes and no file is written.
            host.client.keyPress(256); // closed without Save
            assertNull(host.client.f_91080_);
            assertEquals(factor, SettingsClient.factor);
            assertEquals(greyscale, SettingsClient.grayscale);
            assertFalse(Files.exists(FILE));
        }
    }
}

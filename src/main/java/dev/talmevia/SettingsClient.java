/*
 * Holds the client's personal Sakuya settings in static fields. They are loaded once, when the
 * class initialises, from config/sakuya-client.properties, and written back by save().
 * Registration adds a key mapping (default K) on the mod bus. The tick handler opens
 * SettingsScreen when that key is pressed while f_91073_ is set and f_91080_ is null.
 * SettingsScreen edits copies of these fields and only copies them back right before calling
 * save().
 */
package dev.talmevia;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "sakuya", value = Dist.CLIENT)
public final class SettingsClient {
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Acts once per tick, in the END phase, and not at all while SpeedTimeRuntime.clientExtra
        // is true.
        if (event.phase == TickEvent.Phase.END && !SpeedTimeRuntime.clientExtra) {
            Minecraft minecraft = Minecraft.m_91087_();
            while (KEY.m_90859_()) if (minecraft.f_91073_ != null && minecraft.f_91080_ == null)
                minecraft.m_91152_(new SettingsScreen());
        }
    }

    /**
     * Key mappings are registered through RegisterKeyMappingsEvent on the mod bus, so this nested
     * class subscribes there instead of on the game bus the outer class uses.
     */
    @Mod.EventBusSubscriber(modid = "sakuya", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            event.register(KEY);
        }
    }

    /**
     * These defaults stay in force when the file is missing, when a key is absent or when loading
     * stops early.
     */
    public static boolean grayscale = true;
    public static boolean instant = false;
    public static boolean jukeboxTimeEffects = true;
    /**
     * A percentage, kept within 0 to 100 by readVolume and by the screen.
     */
    public static int watchSfxVolume = 100;
    /**
     * Loaded values pass through TimeOptions.validate, and the screen only produces values from 2
     * to 8.
     */
    public static int factor = 4;
    public static final KeyMapping KEY = new KeyMapping("key.sakuya.settings", GLFW.GLFW_KEY_K,
        "key.categories.sakuya");
    private static final Path FILE = Path.of("config", "sakuya-client.properties");

    /**
     * Clamps to 0..100 and falls back to 100 on non-numeric text: "150" gives 100, "-5" gives 0
     * and "abc" gives 100.
     */
    private static int readVolume(String raw) {
        try {
            return Math.max(0, Math.min(100, Integer.parseInt(raw)));
        } catch (NumberFormatException error) {
            return 100;
        }
    }

    static {
        // Any exception stops loading at that point. Fields assigned before it keep their loaded
        // values and later ones keep their defaults. factor is read last, so a non-numeric factor
        // only leaves factor at 4.
        try {
            if (Files.exists(FILE)) {
                Properties properties = new Properties();
                try (InputStream input = Files.newInputStream(FILE)) {
                    properties.load(input);
                }
                watchSfxVolume = readVolume(properties.getProperty("watchSfxVolume", "100"));
                // parseBoolean gives false for anything other than "true" in any case, so a
                // misspelt value turns the option off.
                grayscale = Boolean.parseBoolean(properties.getProperty("grayscale", "true"));
                jukeboxTimeEffects =
                    Boolean.parseBoolean(properties.getProperty("jukeboxTimeEffects", "true"));
                // The file key instantFreeze maps to the instant field.
                instant = Boolean.parseBoolean(properties.getProperty("instantFreeze", "false"));
                factor = TimeOptions.validate(Integer.parseInt(properties.getProperty("factor", "4")));
            }
        } catch (Exception error) {
            System.err.println("[Sakuya] Could not load client settings: " + error);
        }
    }

    /**
     * Errors are only printed, so callers get no failure signal and the in-memory values stay as
     * set.
     */
    public static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            Properties properties = new Properties();
            properties.setProperty("watchSfxVolume", Integer.toString(watchSfxVolume));
            properties.setProperty("grayscale", Boolean.toString(grayscale));
            properties.setProperty("jukeboxTimeEffects", Boolean.toString(jukeboxTimeEffects));
            properties.setProperty("instantFreeze", Boolean.toString(instant));
            properties.setProperty("factor", Integer.toString(factor));
            // newOutputStream replaces the previous contents of the file.
            try (OutputStream output = Files.newOutputStream(FILE)) {
                properties.store(output, "Sakuya visual and personal watch settings");
            }
        } catch (Exception error) {
            System.err.println("[Sakuya] Could not save client settings: " + error);
        }
    }
}

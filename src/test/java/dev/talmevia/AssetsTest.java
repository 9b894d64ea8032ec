/*
 * Checks, inside a fresh host, that the lang keys, textures, sounds and post-effect uniforms the
 * mod refers to all resolve through the client's resource manager. Item and entity names come from
 * the Forge registries, filtered to the sakuya namespace. Each item's model JSON, and any model it
 * points to, is scanned by regex for texture layers, and every texture collected is then decoded
 * as an image. Sound event names from the registry, plus one extra, are matched against
 * sounds.json, and each sound file it names must exist. Two post chains are built to confirm that
 * every pass has the Amount and Grayscale uniforms.
 */
package dev.talmevia;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.renderer.PostChain;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The assets the code names load through the client's resource manager. */
class AssetsTest {
    @TempDir Path world;

    @Test
    void assetsTheCodeNamesLoad() throws Exception {
        try (Host host = new Host(world)) {
            ResourceManager res = host.client.m_91098_();
            String lang = read(res, "lang/en_us.json"), sounds = read(res, "sounds.json");
            // The list starts with three fixed keys; each registered sakuya item and entity type
            // then adds one more.
            List<String> keys = new ArrayList<>(List.of("itemGroup.sakuya", SettingsClient.KEY.name, SettingsClient.KEY.category));
            List<String> textures = new ArrayList<>(List.of("gui/time_stop", "gui/time_slow", "gui/time_fast", "gui/recall", "gui/sakuya_portrait",
                    ((SakuyaRenderer) host.client.renderers.get(SakuyaContent.SAKUYA_ENTITY.get())).m_5478_(null).m_135815_().replaceAll("textures/|\\.png", "")));
            for (String item : paths(ForgeRegistries.ITEMS)) {
                keys.add("item.sakuya." + item);
                String model = read(res, "models/item/" + item + ".json");
                // A model that points at other sakuya models through "model" entries gets each of
                // those files appended, so the layer0 scan on the next line also finds the
                // variants' textures, such as the knife's numbered textures checked below.
                for (String variant : all(model, "\"model\": \"sakuya:(.+?)\"")) model += read(res, "models/" + variant + ".json");
                textures.addAll(all(model, "\"layer0\": \"sakuya:(.+?)\""));
            }
            paths(ForgeRegistries.ENTITY_TYPES).forEach(entity -> keys.add("entity.sakuya." + entity));
            // Three fixed keys plus one per sakuya item and entity type, so registering an item or
            // entity changes this count.
            assertEquals(9, keys.size());
            // Requiring the closing quote and colon keeps a key from passing when it only appears
            // as a prefix of a longer key or inside a value.
            for (String key : keys) assertTrue(lang.contains("\"" + key + "\":"), key);
            assertTrue(lang.contains("\"entity.sakuya.sakuya\": \"Sakuya Izayoi\""), "the name the death message hook reads");
            assertTrue(textures.containsAll(List.of("item/sakuya_knife_2", "item/sakuya_knife_3")), "the knife's CustomModelData variants");
            // getOrThrow throws for a texture the resource manager lacks, so the loop fails on the
            // first missing one.
            for (String texture : textures)
                try (InputStream in = res.getOrThrow(TalmeVia.id("textures/" + texture + ".png")).m_215507_()) {
                    assertTrue(NativeImage.m_85058_(in).m_84982_() > 0, texture);
                }

            List<String> events = new ArrayList<>(paths(ForgeRegistries.SOUND_EVENTS));
            // dialogue_type is not a registered sound event, but sounds.json must still have an
            // entry for it.
            events.add("dialogue_type");
            assertEquals(13, events.size());
            for (String event : events) assertTrue(sounds.contains("\"" + event + "\": {"), event);
            // Every "sakuya:name" string in sounds.json names a sound file, which must exist as
            // sounds/name.ogg.
            for (String file : all(sounds, "\"sakuya:(\\w+)\"")) assertTrue(res.m_213713_(TalmeVia.id("sounds/" + file + ".ogg")).isPresent(), file);

            for (String effect : new String[] {"sakuya_time", "recall_wormhole"})
                for (var pass : new PostChain(host.client.m_91097_(), res, new RenderTarget(854, 480), TalmeVia.id("shaders/post/" + effect + ".json")).passes())
                    for (String uniform : List.of("Amount", "Grayscale")) assertNotNull(pass.m_110074_().m_108952_(uniform), effect + " " + uniform);
        }
    }

    private static <T> List<String> paths(IForgeRegistry<T> registry) {
        // Only ids in the sakuya namespace are kept, so entries from vanilla or other mods never
        // reach the checks, and only the path part is returned.
        return registry.getValues().stream().map(registry::getKey).filter(id -> id.m_135827_().equals("sakuya")).map(id -> id.m_135815_()).toList();
    }

    private static String read(ResourceManager res, String path) throws Exception {
        try (InputStream in = res.getOrThrow(TalmeVia.id(path)).m_215507_()) {
            // The bytes are decoded with the platform default charset; the checks only look for
            // ASCII keys.
            return new String(in.readAllBytes());
        }
    }

    private static List<String> all(String text, String regex) {
        List<String> found = new ArrayList<>();
        // Collects group 1 of each non-overlapping match in order, so every regex passed in needs
        // exactly one capturing group.
        for (Matcher m = Pattern.compile(regex).matcher(text); m.find();) found.add(m.group(1));
        return found;
    }
}

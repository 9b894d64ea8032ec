/*
 * Starts a Host on a temporary world directory and, in one test, checks that everything the mod
 * registers is reachable on that live host: items, entity types, an attribute default, a sound,
 * the creative tab's item order, the server config file, a denial sound sent through
 * TimeStopNetwork, and on the client the renderers, a render layer and a key mapping. The Host is
 * closed by try-with-resources once the checks end.
 */
package dev.talmevia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host constructs TalmeVia; its registries, config, channel and client parts are in place. */
class LoadingTest {
    @TempDir Path world;

    @Test
    void loadsEverythingTheModRegisters() {
        try (Host host = new Host(world)) {
            // Each id is resolved through TalmeVia.id, and the id string doubles as the assertion
            // message, so a missing item names itself in the failure.
            for (String item : new String[] {"sakuya_stopwatch", "sakuya_knife", "sakuya_spawn_egg", "music_disc_luna_dial"})
                assertNotNull(ForgeRegistries.ITEMS.getValue(TalmeVia.id(item)), item);
            assertSame(SakuyaContent.SAKUYA_ENTITY.get(), ForgeRegistries.ENTITY_TYPES.getValue(TalmeVia.id("sakuya")));
            assertSame(SakuyaContent.KNIFE_ENTITY.get(), ForgeRegistries.ENTITY_TYPES.getValue(TalmeVia.id("sakuya_knife")));
            // The default for attribute f_22276_ on the Sakuya entity type must be exactly 50.0.
            assertEquals(50.0, DefaultAttributes.getSupplier(SakuyaContent.SAKUYA_ENTITY.get()).values.get(Attributes.f_22276_));
            assertNotNull(ForgeRegistries.SOUND_EVENTS.getValue(TalmeVia.id("sakuya_time_stop")));
            // The tab's display items are compared as an ordered list, so a reordered tab fails
            // here even when all four items are present.
            assertEquals(java.util.List.of(SakuyaContent.WATCH.get(), SakuyaContent.KNIFE.get(), SakuyaContent.SPAWN_EGG.get(), SakuyaContent.MUSIC_DISC.get()),
                    TalmeVia.SAKUYA_TAB.get().displayItems.stream().map(ItemStack::m_41720_).toList());
            assertTrue(Files.exists(world.resolve("serverconfig/sakuya-server.toml")));

            TimeStopNetwork.denied(host.player);
            assertEquals(1, host.client.m_91106_().played("sakuya:menu_denied").size());

            assertTrue(host.client.renderers.containsKey(SakuyaContent.SAKUYA_ENTITY.get()));
            assertTrue(host.client.renderers.containsKey(SakuyaContent.KNIFE_ENTITY.get()));
            assertTrue(((LivingEntityRenderer<?, ?>) host.client.skins.get("default")).layers.stream().anyMatch(StuckKnifeLayer.class::isInstance));
            assertTrue(host.client.f_91066_.keyMappings.contains(SettingsClient.KEY));
        }
    }
}

/*
 * Feeds old registry snapshots through GameData.injectSnapshot and checks, id by id, what the
 * mod's missing-mapping handling decided: a remap to one of its registered objects, an Action such
 * as IGNORE or DEFAULT, or no mapping at all. One test covers items from the three old namespaces;
 * the other goes through each namespace for items, entity types and sounds, where the same name
 * can get different outcomes per registry.
 */
package dev.talmevia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.GameData;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.MissingMappingsEvent.Action;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An old world's ids (meilingarts:, talmevia:, old sakuya:) reach the mod through MissingMappingsEvent. */
class OldIdsTest {
    @TempDir Path world;

    /** An old world with these ids of the registry loads; each id is followed by its remap target, an Action, or null (not missing). */
    static void load(IForgeRegistry<?> registry, Object... idsAndOutcomes) {
        List<ResourceLocation> ids = new ArrayList<>();
        // Ids sit at the even positions, so the loop steps by two and casts each to String; a
        // trailing id with no outcome after it throws when its outcome is read below.
        for (int i = 0; i < idsAndOutcomes.length; i += 2) ids.add(new ResourceLocation((String) idsAndOutcomes[i]));
        var mappings = GameData.injectSnapshot(registry, ids);
        for (int i = 0; i < ids.size(); i++) {
            var mapping = mappings.get(ids.get(i));
            // Outcome i sits at index 2*i+1: the third id, at index 4, is checked against index 5.
            Object expected = idsAndOutcomes[2 * i + 1];
            // A null expectation means the id must be absent from the returned mappings, since it
            // is still registered.
            if (expected == null) assertNull(mapping, ids.get(i).toString());
            else if (expected instanceof Action action) assertEquals(action, mapping.getAction(), ids.get(i).toString());
            else assertSame(expected, mapping.getTarget(), ids.get(i).toString());
        }
    }

    @Test
    void anOldWorldsItemsAreRemapped() {
        try (Host host = new Host(world)) {
            // Two old namespaces map to the same knife, and sakuya:sakuya_knife_red also lands on
            // KNIFE; sakuya:sakuya_knife is expected to get no mapping at all.
            load(ForgeRegistries.ITEMS, "meilingarts:sakuya_stopwatch", SakuyaContent.WATCH.get(),
                    "talmevia:sakuya_knife", SakuyaContent.KNIFE.get(), "sakuya:sakuya_knife_red", SakuyaContent.KNIFE.get(),
                    "sakuya:sakuya_maid_headwear", Action.IGNORE, "sakuya:sakuya_knife", null);
        }
    }

    @Test
    void eachNamespaceAndRegistryAsTheCodeSays() {
        try (Host host = new Host(world)) {
            load(ForgeRegistries.ITEMS, "meilingarts:sakuya_knife_green", SakuyaContent.KNIFE.get(),
                    "meilingarts:sakuya_spawn_egg", SakuyaContent.SPAWN_EGG.get(), "meilingarts:sakuya_maid_headwear", Action.IGNORE,
                    "meilingarts:sakuya_fan", Action.DEFAULT, "meilingarts:music_disc_luna_dial", Action.DEFAULT,
                    "sakuya:sakuya_fan", Action.DEFAULT, "talmevia:sakuya_fan", Action.DEFAULT);
            // The same name gets different outcomes per registry: meilingarts:sakuya_knife is
            // remapped as an entity type, while meilingarts:sakuya stays DEFAULT and
            // talmevia:sakuya is remapped.
            load(ForgeRegistries.ENTITY_TYPES, "meilingarts:sakuya_knife", SakuyaContent.KNIFE_ENTITY.get(),
                    "meilingarts:sakuya", Action.DEFAULT, "talmevia:sakuya", SakuyaContent.SAKUYA_ENTITY.get());
            load(ForgeRegistries.SOUND_EVENTS, "meilingarts:sakuya_time_stop", SakuyaContent.STOP_SOUND.get(),
                    "meilingarts:menu_hover", Action.DEFAULT, "talmevia:menu_hover", SakuyaContent.MENU_HOVER.get());
        }
    }
}

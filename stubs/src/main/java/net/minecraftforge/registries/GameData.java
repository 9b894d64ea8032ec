// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;

/** Loading a world's registry snapshot: the ids it names that a registry lacks go to a MissingMappingsEvent. */
public final class GameData {
    private GameData() {}

    /** Host: the ids a loaded world knew in this registry; returns each missing one with what the listeners chose. */
    public static <T> Map<ResourceLocation, MissingMappingsEvent.Mapping<T>> injectSnapshot(IForgeRegistry<T> registry, Collection<ResourceLocation> worldIds) {
        List<ResourceLocation> missing = worldIds.stream().filter(id -> registry.getValue(id) == null).toList();
        Map<ResourceLocation, MissingMappingsEvent.Mapping<T>> result = new LinkedHashMap<>();
        if (missing.isEmpty()) return result;
        MissingMappingsEvent event = new MissingMappingsEvent(registry, missing);
        MinecraftForge.EVENT_BUS.post(event);
        for (MissingMappingsEvent.Mapping<T> mapping : event.getAllMappings(registry.getRegistryKey())) result.put(mapping.getKey(), mapping);
        return result;
    }
}

// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the Forge bus once per registry that has ids a loaded world knows but the registry lacks. */
public class MissingMappingsEvent extends Event {
    public enum Action { DEFAULT, IGNORE, REMAP }

    private final IForgeRegistry<?> registry;
    private final List<Mapping<?>> mappings = new ArrayList<>();

    /** Host: the registry and the old ids of the world that it lacks. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public MissingMappingsEvent(IForgeRegistry<?> registry, Collection<ResourceLocation> oldIds) {
        this.registry = registry;
        for (ResourceLocation id : oldIds) mappings.add(new Mapping(registry, id));
    }

    public ResourceKey<? extends Registry<?>> getKey() { return registry.getRegistryKey(); }

    public IForgeRegistry<?> getRegistry() { return registry; }

    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return getAllMappings(registryKey).stream().filter(m -> m.key.getNamespace().equals(namespace)).toList();
    }

    /** Every mapping of this event's registry (empty for another registry's key). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> List<Mapping<T>> getAllMappings(ResourceKey<? extends Registry<T>> registryKey) {
        return registryKey.equals(getKey()) ? (List) List.copyOf(mappings) : List.of();
    }

    public static class Mapping<T> {
        private final IForgeRegistry<T> registry;
        private final ResourceLocation key;
        private Action action = Action.DEFAULT;
        private T target;

        Mapping(IForgeRegistry<T> registry, ResourceLocation key) { this.registry = registry; this.key = key; }

        public ResourceLocation getKey() { return key; }

        public void ignore() { action = Action.IGNORE; }

        public void remap(T target) {
            if (target == null) throw new NullPointerException("Remap target can not be null");
            if (registry.getKey(target) == null) throw new IllegalArgumentException("The specified entry " + target + " hasn't been registered in registry yet.");
            action = Action.REMAP;
            this.target = target;
        }

        /** Host: what the listeners chose. */
        public Action getAction() { return action; }

        public T getTarget() { return target; }
    }
}

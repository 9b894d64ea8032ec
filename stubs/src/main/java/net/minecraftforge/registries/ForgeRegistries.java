// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    private static final Map<ResourceKey<?>, IForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();
    // creation order is the order RegisterEvents are posted in
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = forKey(ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "sound_event")));
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = forKey(ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "entity_type")));
    public static final IForgeRegistry<Item> ITEMS = forKey(ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "item")));

    /** Host: the registry for a key, made on first use (e.g. creative mode tabs). */
    @SuppressWarnings("unchecked")
    public static synchronized <T> IForgeRegistry<T> forKey(ResourceKey<? extends Registry<T>> key) {
        return (IForgeRegistry<T>) REGISTRIES.computeIfAbsent(key, k -> new Simple<>((ResourceKey<Registry<T>>) key));
    }

    /** Host: every registry, in creation order. */
    public static synchronized Collection<IForgeRegistry<?>> all() { return java.util.List.copyOf(REGISTRIES.values()); }

    /**
     * Holds only what is registered through it, so vanilla entries are absent, unlike Forge's
     * registries, which already contain the game's own entries.
     */
    private static final class Simple<T> implements IForgeRegistry<T> {
        private final ResourceKey<Registry<T>> key;
        private final Map<ResourceLocation, T> values = new LinkedHashMap<>();
        private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

        Simple(ResourceKey<Registry<T>> key) { this.key = key; }

        @Override public ResourceKey<Registry<T>> getRegistryKey() { return key; }
        /**
         * An unknown name gives null here for every registry, whereas Forge's item and entity-type
         * registries fall back to their default entry.
         */
        @Override public synchronized T getValue(ResourceLocation name) { return values.get(name); }
        @Override public synchronized ResourceLocation getKey(T value) { return keys.get(value); }
        @Override public synchronized Collection<T> getValues() { return java.util.List.copyOf(values.values()); }

        @Override
        public synchronized void register(ResourceLocation name, T value) {
            if (values.containsKey(name)) throw new IllegalStateException("Registry " + key.location() + " already has " + name);
            if (keys.containsKey(value)) throw new IllegalStateException("Registry " + key.location() + " already holds this object as " + keys.get(value));
            values.put(name, value);
            keys.put(value, name);
        }
    }
}

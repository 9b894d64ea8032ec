// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

public final class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    /**
     * Forge's version exposes these objects through getEntries; this stub offers no way to read
     * them back.
     */
    private final Map<ResourceLocation, Entry<T>> entries = new LinkedHashMap<>();
    private record Entry<T>(RegistryObject<? extends T> object, Supplier<? extends T> supplier) {}
    private boolean registered, seenRegisterEvent;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) { this.registry = registry; this.modid = modid; }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modid) { return new DeferredRegister<>(registry, modid); }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String modid) { return new DeferredRegister<>(ForgeRegistries.forKey(key), modid); }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (seenRegisterEvent) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        ResourceLocation id = new ResourceLocation(modid, name);
        RegistryObject<I> object = new RegistryObject<>(id);
        if (entries.putIfAbsent(id, new Entry<>(object, supplier)) != null) throw new IllegalArgumentException("Duplicate registration " + name);
        return object;
    }

    /**
     * Listens only for RegisterEvent, while Forge's version also listens for NewRegistryEvent when
     * makeRegistry was used.
     */
    public void register(IEventBus bus) {
        if (registered) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        registered = true;
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registry.getRegistryKey())) return;
        seenRegisterEvent = true;
        entries.forEach((id, entry) -> {
            T value = entry.supplier().get();
            if (value == null) throw new NullPointerException("Registry Object Supplier returned null for " + id);
            registry.register(id, value);
            ((RegistryObject<T>) entry.object()).value = value;
        });
    }
}

// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.registries;

import java.util.Collection;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<T> {
    ResourceKey<Registry<T>> getRegistryKey();

    T getValue(ResourceLocation key);

    ResourceLocation getKey(T value);

    Collection<T> getValues();

    /** Host: adds an entry (DeferredRegister does it on RegisterEvent); a taken name is an error. */
    void register(ResourceLocation key, T value);
}

// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.core;

/** Marks the registry a ResourceKey belongs to (ResourceKey<Registry<T>>). */
public interface Registry<T> {
}

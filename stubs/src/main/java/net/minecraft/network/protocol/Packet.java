// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.network.protocol;

/** A packet for a listener of type T (marker). */
public interface Packet<T> {
}

// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.network.protocol.game;

/** The client side of the game connection (marker). */
public interface ClientGamePacketListener {
}

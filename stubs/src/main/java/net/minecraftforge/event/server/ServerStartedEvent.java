// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.eventbus.api.Event;

/** Posted once the server has started: its world and SERVER configs are loaded. */
public class ServerStartedEvent extends Event {
    public ServerStartedEvent(MinecraftServer server) {}
}

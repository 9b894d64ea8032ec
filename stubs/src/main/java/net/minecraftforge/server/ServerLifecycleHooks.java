// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

public final class ServerLifecycleHooks {
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Makes the server current and loads the SERVER configs from its world's serverconfig folder. */
    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, server.getWorldFolder().resolve("serverconfig"));
    }

    public static void handleServerStopped(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        if (currentServer == server) currentServer = null;
        ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.SERVER);
    }
}

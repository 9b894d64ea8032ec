// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public final class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final IEventBus modEventBus;

    private FMLJavaModLoadingContext(IEventBus modEventBus) { this.modEventBus = modEventBus; }

    /** The context of the mod ModLoader loaded (it stays current afterwards: the client posts its mod-bus events on it). */
    public static FMLJavaModLoadingContext get() {
        if (current == null) throw new IllegalStateException("No mod is being loaded (ModLoader.load)");
        return current;
    }

    /** Host (ModLoader): makes a context with this mod bus current. */
    public static void begin(IEventBus modEventBus) { current = new FMLJavaModLoadingContext(modEventBus); }

    public IEventBus getModEventBus() { return modEventBus; }
}

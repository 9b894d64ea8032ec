/*
 * Entry point of the mod. It creates deferred registers for items, entity types, sounds and
 * creative tabs under the "sakuya" namespace, and defines a tab listing the watch, knife and spawn
 * egg. The constructor calls SakuyaContent.init, attaches each register to the mod event bus and
 * registers SakuyaSettings.SPEC as the server config.
 */
package dev.talmevia;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("sakuya")
public final class TalmeVia {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "sakuya");
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "sakuya");
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "sakuya");
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "sakuya");
    /**
     * Icon and contents are supplied as lambdas, so the RegistryObject lookups run only when the
     * tab is built, after registration.
     */
    public static final RegistryObject<CreativeModeTab> SAKUYA_TAB = TABS.register("sakuya", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.sakuya"))
            .m_257737_(() -> new ItemStack(SakuyaContent.WATCH.get()))
            .m_257501_((parameters, output) -> {
            output.m_246326_(SakuyaContent.WATCH.get());
            output.m_246326_(SakuyaContent.KNIFE.get());
            output.m_246326_(SakuyaContent.SPAWN_EGG.get());
            })
            .m_257652_());

    public TalmeVia() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        // Called before the registers are attached to the bus.
        SakuyaContent.init();
        ITEMS.register(bus);
        ENTITIES.register(bus);
        SOUNDS.register(bus);
        TABS.register(bus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, SakuyaSettings.SPEC);
    }

    /**
     * Builds a ResourceLocation in the mod's own namespace from a path.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation("sakuya", path);
    }
}

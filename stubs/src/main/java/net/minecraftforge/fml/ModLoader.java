// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Stream;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

/** Host: loads one @Mod class the way FML does, plainly. Loading again (e.g. later with a client) only adds the subscribers not yet registered. */
public final class ModLoader {
    private static final Map<Class<?>, Object> MODS = new HashMap<>();
    private static final Set<Class<?>> SUBSCRIBED = new HashSet<>();

    /** Constructs the mod, registers its @Mod.EventBusSubscriber classes (Dist.CLIENT ones only with a client), fills the registries, posts EntityAttributeCreationEvent and BuildCreativeModeTabContentsEvent per tab; returns the mod instance. */
    public static synchronized Object load(Class<?> modClass, boolean client) {
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass + " is not annotated @Mod");
        Object instance = MODS.get(modClass);
        boolean first = instance == null;
        if (first) {
            FMLJavaModLoadingContext.begin(new EventBus());
            ModLoadingContext.get().activeModId = mod.value();
            try {
                instance = modClass.getDeclaredConstructor().newInstance();
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Failed to construct mod " + mod.value(), e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Failed to construct mod " + mod.value(), e);
            }
            MODS.put(modClass, instance);
        }
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> type : classes(modClass)) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || SUBSCRIBED.contains(type)) continue;
            if (!subscriber.modid().isEmpty() && !subscriber.modid().equals(mod.value())) continue;
            if (!Arrays.asList(subscriber.value()).contains(client ? Dist.CLIENT : Dist.DEDICATED_SERVER)) continue;
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            SUBSCRIBED.add(type);
        }
        // Only registration, attribute creation and creative-tab contents are posted here, while
        // FML also fires setup events such as FMLCommonSetupEvent.
        if (first) {
            for (IForgeRegistry<?> registry : ForgeRegistries.all()) modBus.post(new RegisterEvent(registry.getRegistryKey()));
            EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
            modBus.post(attributes);
            attributes.attributes.forEach(DefaultAttributes::put);
            for (CreativeModeTab tab : ForgeRegistries.forKey(Registries.f_279569_).getValues()) {
                tab.buildContents();
                modBus.post(new BuildCreativeModeTabContentsEvent(tab));
            }
        }
        return instance;
    }

    /** Every class in the mod class's package and below, from its classpath directory or jar, by name. */
    private static List<Class<?>> classes(Class<?> modClass) {
        // Subscriber classes are looked for only in the mod class's package and below, whereas FML
        // finds @Mod.EventBusSubscriber classes anywhere in the mod's file.
        String folder = modClass.getPackageName().replace('.', '/');
        List<Class<?>> found = new ArrayList<>();
        try {
            Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root)) {
                Path base = jar == null ? root : jar.getPath("/");
                try (Stream<Path> files = Files.walk(base.resolve(folder))) {
                    for (String file : files.map(p -> base.relativize(p).toString().replace('\\', '/')).filter(n -> n.endsWith(".class")).sorted().toList())
                        found.add(Class.forName(file.substring(0, file.length() - 6).replace('/', '.'), false, modClass.getClassLoader()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot scan the classes of " + modClass, e);
        }
        return found;
    }
}

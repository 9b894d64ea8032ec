/*
 * For whichever registry the event covers, remaps each missing "talmevia" entry to the entry with
 * the same path under "sakuya", when one is registered. Entries with no match are left as they
 * are.
 */
package dev.talmevia;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.MissingMappingsEvent;

@Mod.EventBusSubscriber(modid = "sakuya")
public final class LegacyNamespace {
    @SubscribeEvent
    public static void migrate(MissingMappingsEvent event) {
        // The registry type is only known at runtime, so the mappings are handled raw
        for (MissingMappingsEvent.Mapping entry : (List<MissingMappingsEvent.Mapping>) event.getMappings((ResourceKey) event.getKey(), "talmevia")) {
            Object value = event.getRegistry().getValue(new ResourceLocation("sakuya", entry.getKey().m_135815_()));
            if (value != null) entry.remap(value);
        }
    }
}

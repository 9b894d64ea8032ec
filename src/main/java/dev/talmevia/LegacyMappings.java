/*
 * Redirects missing item, entity and sound registry entries from older names. Under the "sakuya"
 * namespace, the headwear item is ignored and the green and red knives all map to the one KNIFE
 * item. Under "meilingarts", the headwear is ignored, every path starting with "sakuya_knife" maps
 * to KNIFE, and other "sakuya_" items and sounds map to the entry with the same path under
 * TalmeVia.id. Those entries are remapped only if the new one exists, and are otherwise left
 * unresolved. The old "sakuya_knife" entity type maps to KNIFE_ENTITY.
 */
package dev.talmevia;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

@Mod.EventBusSubscriber(modid = "sakuya")
public final class LegacyMappings {
    @SubscribeEvent
    public static void missing(MissingMappingsEvent event) {
        for (var entry : event.getMappings(ForgeRegistries.ITEMS.getRegistryKey(), "sakuya")) {
            var path = entry.getKey().m_135815_();
            if (path.equals("sakuya_maid_headwear")) entry.ignore();
            else if (path.equals("sakuya_knife_green") || path.equals("sakuya_knife_red")) entry.remap(SakuyaContent.KNIFE.get());
        }
        for (var entry : event.getMappings(ForgeRegistries.ITEMS.getRegistryKey(), "meilingarts")) {
            var path = entry.getKey().m_135815_();
            if (path.equals("sakuya_maid_headwear")) entry.ignore();
            else if (path.startsWith("sakuya_")) {
                var value = path.startsWith("sakuya_knife") ? SakuyaContent.KNIFE.get() : ForgeRegistries.ITEMS.getValue(TalmeVia.id(path));
                if (value != null) entry.remap(value);
            }
        }
        for (var entry : event.getMappings(ForgeRegistries.ENTITY_TYPES.getRegistryKey(), "meilingarts")) {
            if (entry.getKey().m_135815_().equals("sakuya_knife")) entry.remap(SakuyaContent.KNIFE_ENTITY.get());
        }
        for (var entry : event.getMappings(ForgeRegistries.SOUND_EVENTS.getRegistryKey(), "meilingarts")) {
            var path = entry.getKey().m_135815_();
            if (path.startsWith("sakuya_")) {
                var value = ForgeRegistries.SOUND_EVENTS.getValue(TalmeVia.id(path));
                if (value != null) entry.remap(value);
            }
        }
    }
}

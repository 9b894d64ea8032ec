// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.sounds.SoundSource;

public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", 0, "key.categories.gameplay"),
        keyUse = new KeyMapping("key.use", 1, "key.categories.gameplay"),
        keyPickItem = new KeyMapping("key.pickItem", 2, "key.categories.gameplay");
    /** Keyboard mappings registered through RegisterKeyMappingsEvent. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    public float m_92147_(SoundSource source) { return volumes.getOrDefault(source, 1.0F); }
}

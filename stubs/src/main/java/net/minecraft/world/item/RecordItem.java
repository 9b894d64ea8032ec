// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.sounds.SoundEvent;

public class RecordItem extends Item {
    private final int comparatorValue, lengthInTicks;
    private final Supplier<SoundEvent> sound;

    public RecordItem(int comparatorValue, Supplier<SoundEvent> sound, Properties properties, int lengthInTicks) {
        super(properties); this.comparatorValue = comparatorValue; this.sound = sound; this.lengthInTicks = lengthInTicks;
    }
}

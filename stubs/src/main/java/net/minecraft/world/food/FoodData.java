// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;

public class FoodData {
    public int foodLevel = 20;
    public double saturation = 5.0, exhaustion;

    public void m_38715_(CompoundTag tag) {
        if (!tag.m_128441_("foodLevel")) return;
        foodLevel = tag.m_128451_("foodLevel");
        saturation = tag.m_128459_("foodSaturationLevel");
        exhaustion = tag.m_128459_("foodExhaustionLevel");
    }
    public void m_38719_(CompoundTag tag) {
        tag.m_128405_("foodLevel", foodLevel);
        tag.m_128347_("foodSaturationLevel", saturation);
        tag.m_128347_("foodExhaustionLevel", exhaustion);
    }
}

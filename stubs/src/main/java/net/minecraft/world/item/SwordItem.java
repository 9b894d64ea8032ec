// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Tiers tier, int damage, float speed, Properties properties) {
        super(properties.m_41503_(tier.m_6609_()));
    }
}

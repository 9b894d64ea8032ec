// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.item;

public class SwordItem extends Item {
    private final Tiers tier;
    private final float attackDamage, attackSpeed;

    public SwordItem(Tiers tier, int damage, float speed, Properties properties) {
        super(properties.m_41503_(tier.m_6609_()));
        this.tier = tier; attackDamage = damage + tier.m_6631_(); attackSpeed = speed;
    }
    public Tiers m_43314_() { return tier; }
    public float m_43299_() { return attackDamage; }
    public float attackSpeed() { return attackSpeed; }
}

// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.ai.attributes;

/** One attribute of one entity: a base value (no modifiers in the stand-in). */
public class AttributeInstance {
    public final Attribute attribute;
    private double base;

    public AttributeInstance(Attribute attribute, double base) { this.attribute = attribute; this.base = base; }
    public void m_22100_(double value) { base = value; }
    public double m_22135_() { return base; }
}

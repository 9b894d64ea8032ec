// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/** The attributes an entity type starts with, and their base values. */
public class AttributeSupplier {
    public final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) { this.values = Map.copyOf(values); }

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder add(Attribute attribute) { return m_22268_(attribute, attribute.defaultValue); }
        public Builder m_22268_(Attribute attribute, double value) { values.put(attribute, value); return this; }
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}

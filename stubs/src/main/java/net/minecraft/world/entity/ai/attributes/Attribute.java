// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.entity.ai.attributes;

/**
 * Values are never clamped here, unlike Minecraft's RangedAttribute bounds.
 */
public class Attribute {
    public final String id;
    public final double defaultValue;

    public Attribute(String id, double defaultValue) { this.id = id; this.defaultValue = defaultValue; }
    @Override public String toString() { return id; }
}

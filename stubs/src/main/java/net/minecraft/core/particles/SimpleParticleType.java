// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    public final String name;

    public SimpleParticleType(String name) { this.name = name; }
    @Override public String toString() { return name; }
}

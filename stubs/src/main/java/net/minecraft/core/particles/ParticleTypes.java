// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("minecraft:crit");
}

// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    public final String msgId;
    private final Entity direct, causing;

    public DamageSource(String msgId, Entity direct, Entity causing) { this.msgId = msgId; this.direct = direct; this.causing = causing; }
    public String m_19385_() { return msgId; }
    public Entity m_7639_() { return causing; }
    public Entity m_7640_() { return direct; }
    @Override public String toString() { return "DamageSource(" + msgId + ")"; }
}

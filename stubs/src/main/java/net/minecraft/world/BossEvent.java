// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    public enum BossBarColor { RED }

    public enum BossBarOverlay { PROGRESS }

    protected final Component name;
    protected final BossBarColor color;
    protected final BossBarOverlay overlay;
    protected float progress = 1.0F;

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
        this.overlay = overlay;
    }

    public Component getName() { return name; }
    public void m_142711_(float progress) { this.progress = progress; }
}

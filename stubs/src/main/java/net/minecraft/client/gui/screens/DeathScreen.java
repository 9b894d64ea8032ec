// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    public final Component causeOfDeath;
    public final boolean hardcore;

    public DeathScreen(Component causeOfDeath, boolean hardcore) {
        super(Component.m_237113_(hardcore ? "Game Over!" : "You Died!"));
        this.causeOfDeath = causeOfDeath;
        this.hardcore = hardcore;
    }

    @Override public boolean m_7043_() { return false; }

    /**
     * This stub draws no respawn or title-screen buttons, and it handles none, unlike the game's
     * death screen.
     */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0x60500000);
        String text = title.getString();
        graphics.m_280488_(net.minecraft.client.Minecraft.m_91087_().f_91062_, text, (f_96543_ - text.length() * 6) / 2, 30, 0xFFFFFF);
        if (causeOfDeath != null) graphics.m_280488_(net.minecraft.client.Minecraft.m_91087_().f_91062_, causeOfDeath.getString(), (f_96543_ - causeOfDeath.getString().length() * 6) / 2, 85, 0xFFFFFF);
    }
}

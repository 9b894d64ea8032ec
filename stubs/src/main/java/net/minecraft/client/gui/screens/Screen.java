// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    public final Component title;
    public int f_96543_, f_96544_;

    protected Screen(Component title) { this.title = title; }

    /** Host: sets the GUI-scaled size and runs m_7856_ (what Minecraft.m_91152_ does). */
    public final void init(int width, int height) { f_96543_ = width; f_96544_ = height; m_7856_(); }

    protected void m_7856_() {}
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    public void m_86600_() {}
    public boolean m_7043_() { return true; }
    public void m_7379_() { Minecraft.m_91087_().m_91152_(null); }
    public boolean m_6375_(double mouseX, double mouseY, int button) { return false; }
    public boolean m_6348_(double mouseX, double mouseY, int button) { return false; }
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }
    public boolean m_5534_(char codePoint, int modifiers) { return false; }

    /** Escape (256) closes the screen. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode != 256) return false;
        m_7379_();
        return true;
    }
}

/*
 * Plays the menu hover and denied sounds, each limited by its own static timestamp. Hover plays at
 * most once per 65 ms and denied at most once per 180 ms. Calls that come too soon are silently
 * dropped and do not reset the timer.
 */
package dev.talmevia;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;

public final class MenuSounds {
    private static long lastHover;
    private static long lastDenied;

    public static void hover() {
        long now = System.nanoTime();
        if (now - lastHover < 65_000_000L) return;
        lastHover = now;
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SakuyaContent.MENU_HOVER.get(), 1.0F, 0.13F));
    }

    public static void denied() {
        long now = System.nanoTime();
        if (now - lastDenied < 180_000_000L) return;
        lastDenied = now;
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_119755_(SakuyaContent.MENU_DENIED.get(), 1.0F, 0.24F));
    }
}

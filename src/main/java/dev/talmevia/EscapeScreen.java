/*
 * Serves as an invisible screen held open while the local player is frozen in stopped time. Left
 * or right clicks become fractions of the screen size for EscapeClient.click; a right click with a
 * counter available and a watch held opens WatchScreen instead, on the main hand if it holds the
 * watch, otherwise the off hand.
 */
package dev.talmevia;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;

public final class EscapeScreen extends Screen {
    public EscapeScreen() { super(Component.m_237113_("Break free of stopped time")); }

    @Override public boolean m_7043_() { return false; }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float delta) {
        // Intentionally empty; the prompt is drawn by the HUD overlay.
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        var minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || !TimeStopRuntime.frozenPlayer(player)) return false;
        if (button == 1 && SakuyaMobRuntime.counterAvailable(player) && WatchPowers.holding(player)) {
            var hand = WatchPowers.inHand(player, InteractionHand.MAIN_HAND)
                    ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
            minecraft.m_91152_(new WatchScreen(hand));
            return true;
        }
        if (button != 0 && button != 1) return false;
        // Math.max(1, ...) keeps a zero width or height from dividing by zero; e.g. mx 200 on a
        // 400-wide screen gives 0.5.
        EscapeClient.click(mx / Math.max(1, f_96543_), my / Math.max(1, f_96544_));
        return true;
    }

    @Override
    public void m_7379_() { Minecraft.m_91087_().m_91152_(null); }
}

/*
 * Settings screen made of six 280-by-26 rows set 28 pixels apart: volume slider, greyscale toggle,
 * factor text field, instant-freeze toggle, jukebox toggle and Save. Every edit goes into draft
 * fields copied from SettingsClient when the screen is built. Only save() copies them back and
 * writes the file, so closing any other way discards the drafts. A click picks its row from the
 * vertical offset. The factor row enters an editing mode that captures typed digits and keys. The
 * volume row also takes drags, plus arrow, Home and End keys while it is focused. Rendering draws
 * the rows and a wrapped description of the edited, dragged or hovered row.
 */
package dev.talmevia;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public final class SettingsScreen extends Screen {
    /**
     * editing means the factor field is capturing keys. draggingVolume lasts from a left press on
     * row 0 until release. volumeFocused is set by the last click landing on row 0.
     */
    private boolean editing, draggingVolume, volumeFocused;
    /**
     * Raw typed digits, at most three, which validInput may still reject.
     */
    private String input = "";
    private boolean draftGrayscale = SettingsClient.grayscale;
    private boolean draftInstant = SettingsClient.instant;
    private boolean draftJukebox = SettingsClient.jukeboxTimeEffects;
    private int draftFactor = SettingsClient.factor;
    private int draftVolume = SettingsClient.watchSfxVolume;

    public SettingsScreen() {
        super(Component.m_237113_("Sakuya Settings"));
    }

    public boolean m_7043_() {
        return false;
    }

    private int left() {
        // Centres the 280-wide panel horizontally. Row r spans top() + 28r to top() + 28r + 26.
        return (this.f_96543_ - 280) / 2;
    }

    private int top() {
        // Centres the 192-high block but never lets it start above 24, which keeps the title at
        // top - 18 on screen. A height of 180 gives (180 - 192) / 2 = -6, so 24 is used.
        return Math.max(24, (this.f_96544_ - 192) / 2);
    }

    private String label(int row) {
        return switch (row) {
            case 0 -> "Watch SFX: " + draftVolume + "%";
            case 1 -> "Time-stop greyscale: " + (draftGrayscale ? "ON" : "OFF");
            // While editing, the typed text is shown with a cursor mark, for example "[5_]x".
            case 2 -> "Slow / fast factor: "
                + (editing ? ("[" + input + "_]") : Integer.valueOf(draftFactor)) + "x";
            case 3 -> "Instant time freeze: " + (draftInstant ? "ON" : "OFF");
            case 4 -> "Jukebox: " + (draftJukebox ? "ON" : "OFF");
            default -> "Save";
        };
    }

    private String description(int row) {
        return switch (row) {
            case 0 -> "Edit the volume for the watch's sound effects.";
            case 1 -> "Enable to make world greyscale during time-stop. Disable if you'd prefer to keep the color.";
            case 2 -> "Type a whole number from 2-8x. Red values cannot be saved. Applies on your next activation.";
            case 3 -> "Freeze time instantly without the startup animation. Applies on your next activation.";
            case 4 -> "Let jukebox music follow time slow and speed-up.";
            default -> "Apply all changes and close settings. Closing without Save discards changes.";
        };
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = left();
        int top = top();
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB8101722);
        Font font = Minecraft.m_91087_().f_91062_;
        graphics.m_280488_(font, "SAKUYA SETTINGS", left, top - 18, 0xFFF1DFB4);
        int hovered = -1;
        for (int row = 0; row < 6; row++) {
            int y = top + row * 28;
            boolean rowHovered = mouseX >= left && mouseX < left + 280 && mouseY >= y
                && mouseY < y + 26;
            if (rowHovered) hovered = row;
            boolean active = (row == 0 && volumeFocused) || (row == 2 && editing);
            graphics.m_280509_(left, y, left + 280, y + 26,
                rowHovered || active ? 0xEE566C7A : 0xEE2C3C4B);
            graphics.m_280488_(font, label(row), left + 12, y + (row == 0 ? 3 : 9),
                (row == 2 && editing && !input.isEmpty() && !validInput()) ? 0xFFFF6666 : 0xFFF0F3F5);
            if (row == 0) {
                // Maps 0..100 onto the 256-pixel track from left + 12 to left + 268. For example,
                // 50 puts the knob at left + 140.
                int knob = left + 12 + Math.round(256 * draftVolume / 100.0F);
                graphics.m_280509_(left + 12, y + 18, left + 268, y + 21, 0xFF14212E);
                graphics.m_280509_(left + 12, y + 18, knob, y + 21, 0xFFD7BC78);
                graphics.m_280509_(knob - 3, y + 15, knob + 3, y + 24, 0xFFF1DFB4);
            }
        }
        // The editing factor row takes precedence, then an active volume drag, then the hovered
        // row. A value of -1 draws nothing.
        int show = editing ? 2 : draggingVolume ? 0 : hovered;
        if (show >= 0) {
            // Word-wrap the description to the available width
            List<String> lines = new ArrayList<>();
            String line = "";
            int width = Math.min(420, this.f_96543_ - 24);
            for (String word : description(show).split(" ")) {
                String next = line.isEmpty() ? word : line + " " + word;
                // A break happens only after the line already holds a word, so a single word wider
                // than width still gets its own line.
                if (!line.isEmpty() && font.m_92895_(next) > width) {
                    lines.add(line);
                    line = word;
                } else
                    line = next;
            }
            if (!line.isEmpty()) lines.add(line);
            // Anchors the text 10 pixels above the bottom at 11 pixels per line, but never above
            // top + 174, which is below the last row's end at top + 166.
            int y = Math.max(top + 174, this.f_96544_ - 10 - lines.size() * 11);
            for (String text : lines) {
                graphics.m_280488_(font, text, (this.f_96543_ - font.m_92895_(text)) / 2, y,
                    0xFFB3BFCB);
                y += 11;
            }
        }
    }

    private void volumeAt(double mouseX) {
        // Inverse of the knob mapping, clamped. A mouse at left + 140 gives 128 * 100 / 256 = 50.
        draftVolume = Math.max(0, Math.min(100, (int) Math
            .round((mouseX - left() - 12.0) * 100.0 / 256.0)));
    }

    private boolean validInput() {
        // Only one digit from 2 to 8 passes. "1" and "10" fail even though up to three digits can
        // be typed.
        return input.length() == 1 && input.charAt(0) >= '2' && input.charAt(0) <= '8';
    }

    private void commit() {
        // With invalid input nothing changes and editing stays on, which is what save() checks
        // afterwards.
        if (!editing || !validInput()) return;
        draftFactor = input.charAt(0) - '0';
        editing = false;
    }

    private void save() {
        commit();
        // Still editing means the factor text was invalid, so nothing is copied or written and the
        // screen stays open.
        if (editing) return;
        SettingsClient.watchSfxVolume = draftVolume;
        SettingsClient.grayscale = draftGrayscale;
        SettingsClient.factor = draftFactor;
        SettingsClient.instant = draftInstant;
        SettingsClient.jukeboxTimeEffects = draftJukebox;
        SettingsClient.save();
        this.m_7379_();
    }

    public boolean m_5534_(char codePoint, int modifiers) {
        if (!editing) return super.m_5534_(codePoint, modifiers);
        // While editing, only digits are kept, up to three of them. Every other character is
        // swallowed.
        if (codePoint >= '0' && codePoint <= '9' && input.length() < 3) input += codePoint;
        return true;
    }

    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (editing) {
            // Every key is consumed while editing. Escape leaves the field, keeping the old
            // draftFactor, without closing the screen, and Backspace or Delete clears the whole
            // input.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) commit();
            else if (keyCode == GLFW.GLFW_KEY_ESCAPE) editing = false;
            else if (keyCode == GLFW.GLFW_KEY_BACKSPACE || keyCode == GLFW.GLFW_KEY_DELETE) input = "";
            return true;
        }
        if (volumeFocused) {
            if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT) {
                // Steps of one, clamped to 0..100.
                draftVolume = Math.max(0, Math.min(100, draftVolume + (keyCode == GLFW.GLFW_KEY_LEFT ? -1 : 1)));
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_HOME || keyCode == GLFW.GLFW_KEY_END) {
                draftVolume = keyCode == GLFW.GLFW_KEY_HOME ? 0 : 100;
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        // The int cast truncates toward zero, so offsets just above the panel also give row 0. The
        // mouseY < top() test rejects those. An offset of 26 or 27 within a row falls in the gap
        // between rows.
        int row = (int) ((mouseY - top()) / 28.0);
        if (mouseX < left() || mouseX >= left() + 280 || mouseY < top() || row > 5
            || mouseY - top() - row * 28 >= 26) {
            // A click outside the rows still commits valid factor text.
            commit();
            return false;
        }
        // Any click on another row drops slider focus, so the arrow keys stop changing the volume.
        volumeFocused = row == 0;
        if (row == 0) {
            commit();
            draggingVolume = true;
            volumeAt(mouseX);
            return true;
        }
        if (row == 2) {
            // Clicking the factor row while already editing keeps the typed text.
            if (!editing) {
                editing = true;
                input = "";
            }
            MenuSounds.hover();
            return true;
        }
        // Commits valid factor text before a toggle. Invalid text keeps editing on.
        commit();
        switch (row) {
            case 1 -> draftGrayscale = !draftGrayscale;
            case 3 -> draftInstant = !draftInstant;
            case 4 -> draftJukebox = !draftJukebox;
            // Row 5 is Save.
            default -> save();
        }
        MenuSounds.hover();
        return true;
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && draggingVolume) {
            volumeAt(mouseX);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Only the release of the left button ends a drag.
        if (button == 0 && draggingVolume) {
            draggingVolume = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Clears the screen without copying the drafts, which discards any unsaved changes.
     */
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(null);
    }
}

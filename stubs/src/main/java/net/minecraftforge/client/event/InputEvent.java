// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
    public abstract static class MouseButton extends InputEvent {
        private final int button, action, modifiers;

        protected MouseButton(int button, int action, int modifiers) { this.button = button; this.action = action; this.modifiers = modifiers; }

        public int getButton() { return button; }
        public int getAction() { return action; }
        public int getModifiers() { return modifiers; }

        /** A canceled press reaches neither the screen nor the game. */
        @Cancelable
        public static class Pre extends MouseButton {
            public Pre(int button, int action, int modifiers) { super(button, action, modifiers); }
        }
    }

    /** Attack (button 0), use (1) or pick (2) triggered by its key mapping. */
    @Cancelable
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final int button;
        private final KeyMapping keyMapping;
        private final InteractionHand hand;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(int button, KeyMapping keyMapping, InteractionHand hand) {
            this.button = button; this.keyMapping = keyMapping; this.hand = hand;
        }

        public int getButton() { return button; }
        public InteractionHand getHand() { return hand; }
        public void setSwingHand(boolean value) { swingHand = value; }
    }
}

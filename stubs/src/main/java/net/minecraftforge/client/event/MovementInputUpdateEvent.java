// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.client.event;

import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

public class MovementInputUpdateEvent extends Event {
    private final Player player;
    private final Input input;

    public MovementInputUpdateEvent(Player player, Input input) { this.player = player; this.input = input; }

    public Player getEntity() { return player; }
    public Input getInput() { return input; }
}

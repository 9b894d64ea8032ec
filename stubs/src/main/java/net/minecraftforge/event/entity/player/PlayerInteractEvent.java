// Stand-in (stubs/, see README): a plain host class written from the mod's calls, not the real one.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Cancelable;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Player player, InteractionHand hand) { super(player); this.hand = hand; }

    public InteractionHand getHand() { return hand; }

    /** What the interaction returns when the event ends canceled. */
    public InteractionResult getCancellationResult() { return cancellationResult; }

    public void setCancellationResult(InteractionResult result) { cancellationResult = result; }

    @Cancelable
    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) { super(player, hand); this.target = target; }

        public Entity getTarget() { return target; }
    }

    @Cancelable
    public static class EntityInteractSpecific extends PlayerInteractEvent {
        private final Entity target;

        /**
         * The local position is dropped here; Forge's event keeps it for getLocalPos, the hit
         * point relative to the target.
         */
        public EntityInteractSpecific(Player player, InteractionHand hand, Entity target, Vec3 localPos) { super(player, hand); this.target = target; }

        public Entity getTarget() { return target; }
    }
}

// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.player.PlayerInteractEvent (NeoForge is not available here).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class PlayerInteractEvent extends PlayerEvent {
    protected PlayerInteractEvent(Player player) {
        super(player);
    }

    public Level getLevel() {
        return getEntity().level();
    }

    /**
     * A right-click on an entity with the main-hand stack. Cancelling it stops the game's own
     * interaction, and the cancellation result is what the click reports.
     */
    public static class EntityInteract extends PlayerInteractEvent implements net.neoforged.bus.api.ICancellableEvent {
        private final Entity target;
        private final ItemStack itemStack;
        private InteractionResult cancellationResult = InteractionResult.PASS;

        public EntityInteract(Player player, Entity target, ItemStack itemStack) {
            super(player);
            this.target = target;
            this.itemStack = itemStack;
        }

        public Entity getTarget() {
            return target;
        }

        public ItemStack getItemStack() {
            return itemStack;
        }

        public InteractionResult getCancellationResult() {
            return cancellationResult;
        }

        public void setCancellationResult(InteractionResult result) {
            cancellationResult = result;
        }
    }
}

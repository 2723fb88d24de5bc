// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext (the game is not available here).
package net.minecraft.world.item;

/**
 * The game has more contexts, such as GUI and GROUND.
 */
public enum ItemDisplayContext {
    FIXED
}

// Stand-in for Minecraft's net.minecraft.world.level.GameType (the game is not available here).
package net.minecraft.world.level;

/**
 * The game also has ADVENTURE mode.
 */
public enum GameType {
    SURVIVAL,
    CREATIVE,
    SPECTATOR
}

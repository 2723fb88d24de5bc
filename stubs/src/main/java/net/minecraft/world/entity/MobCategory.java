// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory (the game is not available here).
package net.minecraft.world.entity;

/**
 * The game has more categories, such as CREATURE and AMBIENT.
 */
public enum MobCategory {
    MONSTER,
    MISC
}

// Stand-in for Minecraft's net.minecraft.world.entity.monster.Enemy (the game is not available here).
package net.minecraft.world.entity.monster;

/** Marks hostile mobs. */
public interface Enemy {
}

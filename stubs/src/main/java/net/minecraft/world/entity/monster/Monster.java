// Stand-in for Minecraft's net.minecraft.world.entity.monster.Monster (the game is not available here).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** The hostile mobs' class: zombies, skeletons and the wither are Monsters. */
public class Monster extends Mob implements Enemy {
    public Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.Mob (the game is not available here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A mob with a target; there is no AI here, so the host sets the target. */
public class Mob extends LivingEntity {
    private LivingEntity target;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    /** A mob with a target is aggressive. */
    public boolean isAggressive() {
        // The game reads a flag its goals set, not the target.
        return target != null;
    }
}

// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource (the game is not available here).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/**
 * What dealt a hit: its kind, the entity that touched the victim (an arrow, a fist) and the entity
 * behind it (the skeleton, the player). Either may be null.
 */
public class DamageSource {
    private final String type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(String type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public String type() {
        return type;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }

    public Entity getEntity() {
        return causingEntity;
    }

    @Override
    public String toString() {
        return "DamageSource(" + type + ")";
    }
}

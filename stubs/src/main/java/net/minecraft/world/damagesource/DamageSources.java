// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources (the game is not available here).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSource thorns(Entity source) {
        return new DamageSource("thorns", source, source);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob", mob, mob);
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource("player", player, player);
    }

    public DamageSource arrow(Entity arrow, Entity owner) {
        return new DamageSource("arrow", arrow, owner);
    }

    /**
     * Always plain explosion; the game uses player explosion when both entities are given.
     */
    public DamageSource explosion(Entity source, Entity causer) {
        return new DamageSource("explosion", source, causer);
    }
}

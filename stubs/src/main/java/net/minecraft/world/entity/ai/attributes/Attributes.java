// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes (the game is not available here).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/**
 * The game registers many more attributes.
 */
public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute("max_health", 20.0D, 1.0D, 1024.0D));
    public static final Holder<Attribute> MOVEMENT_SPEED = Holder.direct(new Attribute("movement_speed", 0.7D, 0.0D, 1024.0D));
    public static final Holder<Attribute> ATTACK_DAMAGE = Holder.direct(new Attribute("attack_damage", 2.0D, 0.0D, 2048.0D));
    public static final Holder<Attribute> SCALE = Holder.direct(new Attribute("scale", 1.0D, 0.0625D, 16.0D));
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = Holder.direct(new Attribute("knockback_resistance", 0.0D, 0.0D, 1.0D));

    private Attributes() {}
}

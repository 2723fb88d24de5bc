// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects (the game is not available here).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/**
 * The game defines many more effects.
 */
public final class MobEffects {
    public static final Holder<MobEffect> WEAKNESS = Holder.direct(new MobEffect("weakness"));
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = Holder.direct(new MobEffect("slowness"));
    public static final Holder<MobEffect> DARKNESS = Holder.direct(new MobEffect("darkness"));

    private MobEffects() {}
}

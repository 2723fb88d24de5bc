// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance (the game is not available here).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

/** An effect on an entity; only which effect it is matters here (nothing wears off). */
public class MobEffectInstance {
    private final Holder<MobEffect> effect;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this.effect = effect;
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }
}

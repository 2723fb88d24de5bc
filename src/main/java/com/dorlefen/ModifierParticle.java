/*
 * Client-only particle whose size, lifetime, friction, spin and per-tick animation are chosen by
 * one of twelve styles. The constructor copies colour and a clamped alpha from the option, turns
 * off physics and gravity, picks a random starting roll, then applies the style's parameters and
 * records the resulting size as baseSize. Each tick advances roll by spin and scales alpha by a
 * fade envelope. It then sets quadSize from baseSize and, for some styles, nudges velocity. It
 * draws on the translucent sheet at full brightness.
 */
package com.dorlefen;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ModifierParticle extends TextureSheetParticle {
    /**
     * Fixed at construction; it picks both the constructor parameters and the tick branch.
     */
    private final Style style;
    /**
     * Peak opacity; tick multiplies it by the fade envelope, so alpha never exceeds it.
     */
    private final float startingAlpha;
    /**
     * Randomised size after configure; tick derives quadSize from it each time, so scaling never
     * compounds.
     */
    private final float baseSize;
    /**
     * Radians added to roll per tick, either sign; zero for LEADER_CROWN.
     */
    private float spin;

    public enum Style {
        ELITE_SIGIL,
        SECOND_LIFE_HEART,
        VAMPIRIC_FANGS,
        BERSERK_FLAME,
        EXPLOSIVE_CHARGE,
        BLOATED_BUBBLE,
        ELUSIVE_ECHO,
        THORNS_CLUSTER,
        POUNCER_CLAW,
        CURSED_CRYSTAL,
        LEADER_CROWN,
        GOLDEN_XP_ORB
    }

    public ModifierParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, ColorParticleOption color, Style style) {
        super(level, x, y, z);
        this.style = style;
        this.setParticleSpeed(xSpeed, ySpeed, zSpeed);
        this.setColor(color.getRed(), color.getGreen(), color.getBlue());
        // A requested alpha of 0.05 becomes 0.1, so the particle can still be seen at its peak.
        this.startingAlpha = Mth.clamp(color.getAlpha(), 0.1F, 1.0F);
        this.setAlpha(this.startingAlpha);
        this.hasPhysics = false;
        this.gravity = 0.0F;
        this.roll = this.random.nextFloat() * Mth.TWO_PI;
        // Matching oRoll stops the first frame from interpolating from a zero roll.
        this.oRoll = this.roll;

        // Arguments are base size, minimum lifetime in ticks, bound for random extra ticks,
        // friction and spin per tick.
        switch (style) {
            case ELITE_SIGIL -> configure(0.23F, 20, 7, 0.95F, signedSpin(0.05F));
            case SECOND_LIFE_HEART -> configure(0.19F, 22, 8, 0.94F, signedSpin(0.018F));
            case VAMPIRIC_FANGS -> configure(0.20F, 15, 5, 0.90F, signedSpin(0.03F));
            case BERSERK_FLAME -> configure(0.21F, 12, 5, 0.88F, signedSpin(0.065F));
            case EXPLOSIVE_CHARGE -> configure(0.22F, 13, 5, 0.94F, signedSpin(0.105F));
            case BLOATED_BUBBLE -> configure(0.20F, 21, 8, 0.96F, signedSpin(0.02F));
            case ELUSIVE_ECHO -> configure(0.25F, 10, 4, 0.84F, signedSpin(0.018F));
            case THORNS_CLUSTER -> configure(0.22F, 12, 4, 0.90F, signedSpin(0.045F));
            case POUNCER_CLAW -> configure(0.24F, 10, 4, 0.82F, signedSpin(0.025F));
            case CURSED_CRYSTAL -> configure(0.22F, 19, 7, 0.95F, signedSpin(0.05F));
            case LEADER_CROWN -> configure(0.27F, 11, 3, 0.98F, 0.0F);
            case GOLDEN_XP_ORB -> configure(0.105F, 28, 10, 0.94F, signedSpin(0.018F));
            default -> throw new IllegalStateException("Unexpected particle style: " + style);
        }
        // Must follow the switch, because configure sets quadSize.
        this.baseSize = this.quadSize;
    }

    /**
     * Size gets up to 12% extra, so 0.23 becomes 0.23 to 0.2576. Lifetime adds
     * nextInt(extraLifetime), so ELITE_SIGIL lives 20 to 26 ticks; every extraLifetime passed is
     * at least 3.
     */
    private void configure(float size, int minLifetime, int extraLifetime, float friction, float spin) {
        this.quadSize = size + this.random.nextFloat() * size * 0.12F;
        this.lifetime = minLifetime + this.random.nextInt(extraLifetime);
        this.friction = friction;
        this.spin = spin;
    }

    private float signedSpin(float amount) {
        // A random sign makes neighbouring particles turn in different directions.
        return (this.random.nextBoolean() ? 1.0F : -1.0F) * amount;
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick can remove the particle once its lifetime is used up, and a removed one is
        // not updated further.
        if (this.removed) {
            return;
        }

        // The previous roll is kept so rendering can interpolate between ticks.
        this.oRoll = this.roll;
        this.roll += this.spin;
        float progress = (float) this.age / this.lifetime;
        // Quick fade in over the first fifth of the lifetime, fade out over the last third
        float fadeIn = Mth.clamp(progress * 5.0F, 0.0F, 1.0F);
        float fadeOut = Mth.clamp((1.0F - progress) * 3.0F, 0.0F, 1.0F);
        // With lifetime 20 at age 2, progress is 0.1 and fadeIn 0.5, giving half of startingAlpha;
        // at age 16, fadeOut is 0.6.
        this.setAlpha(this.startingAlpha * fadeIn * fadeOut);

        switch (this.style) {
            case ELITE_SIGIL -> {
                // Pulses between 0.83 and 1.03 times baseSize.
                this.quadSize = this.baseSize * (0.93F + 0.10F * Mth.sin(this.age * 0.48F));
            }
            case SECOND_LIFE_HEART -> {
                // With gravity off, this steady push is damped by friction in later ticks, so rise
                // speed levels off near 0.0025/(1-0.94), about 0.04 per tick.
                this.yd += 0.0025D;
                // Sine and cosine of one phase push sideways in a circle; adding roll offsets the
                // phase so particles do not sway in step.
                this.xd += Math.sin((this.age + this.roll) * 0.48D) * 0.0009D;
                this.zd += Math.cos((this.age + this.roll) * 0.48D) * 0.0009D;
                // Grows from 0.88 to 1.12 times baseSize over its life.
                this.quadSize = this.baseSize * (0.88F + progress * 0.24F);
            }
            // Shrinks from 1.05 to 0.85 times baseSize.
            case VAMPIRIC_FANGS -> this.quadSize = this.baseSize * (1.05F - progress * 0.20F);
            case BERSERK_FLAME -> {
                this.yd += 0.0035D;
                this.quadSize = this.baseSize * (0.94F + 0.13F * Mth.sin(this.age * 0.86F));
            }
            case EXPLOSIVE_CHARGE -> this.quadSize = this.baseSize * (0.86F + 0.19F * Mth.sin(this.age * 1.12F));
            case BLOATED_BUBBLE -> {
                this.yd += 0.0020D;
                this.xd += Math.sin((this.age + this.roll) * 0.42D) * 0.0011D;
                this.zd += Math.cos((this.age + this.roll) * 0.42D) * 0.0011D;
                // Swells from 0.82 to 1.30 times baseSize.
                this.quadSize = this.baseSize * (0.82F + progress * 0.48F);
            }
            case ELUSIVE_ECHO -> this.quadSize = this.baseSize * (0.94F + progress * 0.30F);
            case THORNS_CLUSTER -> this.quadSize = this.baseSize * (1.05F - progress * 0.16F);
            case POUNCER_CLAW -> this.quadSize = this.baseSize * (0.92F + progress * 0.25F);
            case CURSED_CRYSTAL -> {
                // A sine term only, so the crystal bobs without a steady climb.
                this.yd += Mth.sin((this.age + this.roll) * 0.55F) * 0.0007D;
                this.quadSize = this.baseSize * (0.94F + 0.08F * Mth.sin(this.age * 0.44F));
            }
            // Spin is zero for this style, so the roll stays fixed and only the size pulses.
            case LEADER_CROWN -> this.quadSize = this.baseSize * (0.97F + 0.055F * Mth.sin(this.age * 0.56F));
            case GOLDEN_XP_ORB -> {
                this.yd += 0.0012D;
                this.xd += Math.sin((this.age + this.roll) * 0.34D) * 0.0006D;
                this.zd += Math.cos((this.age + this.roll) * 0.34D) * 0.0006D;
                this.quadSize = this.baseSize * (0.94F + 0.08F * Mth.sin(this.age * 0.40F));
            }
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        // Needed for the fading alpha to show.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    // Always rendered at full brightness, regardless of world light
    @Override
    public int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }
}

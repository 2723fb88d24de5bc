// Stand-in for Minecraft's net.minecraft.core.particles.ColorParticleOption (the game is not available here).
package net.minecraft.core.particles;

import com.mojang.serialization.MapCodec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

/** A particle option carrying one ARGB colour. */
public class ColorParticleOption implements ParticleOptions {
    private final ParticleType<ColorParticleOption> type;
    private final int color;

    private ColorParticleOption(ParticleType<ColorParticleOption> type, int color) {
        this.type = type;
        this.color = color;
    }

    public static ColorParticleOption create(ParticleType<ColorParticleOption> type, int argb) {
        return new ColorParticleOption(type, argb);
    }

    /**
     * This codec carries no fields; the game's codec carries the colour as an ARGB field.
     */
    public static MapCodec<ColorParticleOption> codec(ParticleType<ColorParticleOption> type) {
        return new MapCodec<>() {
        };
    }

    /** The colour travels as one int, and the decoded option is bound to the same type. */
    public static StreamCodec<ByteBuf, ColorParticleOption> streamCodec(ParticleType<ColorParticleOption> type) {
        return StreamCodec.of((buffer, option) -> buffer.writeInt(option.color), buffer -> new ColorParticleOption(type, buffer.readInt()));
    }

    @Override
    public ParticleType<ColorParticleOption> getType() {
        return type;
    }

    public float getRed() {
        return (color >> 16 & 0xFF) / 255.0F;
    }

    public float getGreen() {
        return (color >> 8 & 0xFF) / 255.0F;
    }

    public float getBlue() {
        return (color & 0xFF) / 255.0F;
    }

    public float getAlpha() {
        return (color >>> 24) / 255.0F;
    }
}

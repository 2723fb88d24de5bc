// Stand-in for Minecraft's net.minecraft.client.particle.ParticleProvider (the game is not available here).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

@FunctionalInterface
public interface ParticleProvider<T extends ParticleOptions> {
    Particle createParticle(T options, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed);

    /** A provider for particles drawn from a sprite sheet. */
    @FunctionalInterface
    interface Sprite<T extends ParticleOptions> {
        TextureSheetParticle createParticle(T options, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed);
    }
}

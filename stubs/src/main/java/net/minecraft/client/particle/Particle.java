// Stand-in for Minecraft's net.minecraft.client.particle.Particle (the game is not available here).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A client-side particle: it moves by its speed each tick, slowed by friction and pulled by
 * gravity, and is removed once its age reaches its lifetime.
 */
public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean hasPhysics = true;
    protected float gravity;
    protected float friction = 0.98F;
    protected int age;
    protected int lifetime;
    protected boolean removed;
    protected float roll;
    protected float oRoll;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.random = RandomSource.create(level.random.nextInt(Integer.MAX_VALUE));
        this.x = x;
        this.y = y;
        this.z = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void tick() {
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04D * gravity;
        // Position moves by the raw speed with no block collision even when hasPhysics is true,
        // and there is no extra slowing on the ground, unlike the game.
        x += xd;
        y += yd;
        z += zd;
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public void setParticleSpeed(double xd, double yd, double zd) {
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }

    public void setColor(float red, float green, float blue) {
        rCol = red;
        gCol = green;
        bCol = blue;
    }

    protected void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public float alpha() {
        return alpha;
    }

    public abstract ParticleRenderType getRenderType();

    protected int getLightColor(float partialTick) {
        BlockPos pos = BlockPos.containing(position());
        return level.hasChunkAt(pos) ? LevelRenderer.getLightColor(level, pos) : 0;
    }
}

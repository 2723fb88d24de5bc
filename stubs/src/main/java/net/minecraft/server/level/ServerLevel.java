// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel (the game is not available here).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/** The server's level: it runs explosions, sends particles to nearby players and drops experience. */
public class ServerLevel extends Level {
    /** Players further than this from a particle burst are not sent it. */
    private static final double PARTICLE_RANGE = 32.0D;

    private final List<SentParticles> particlesSent = new ArrayList<>();
    private final List<Integer> experienceDropped = new ArrayList<>();

    public ServerLevel(RandomSource random, Set<BlockPos> solidBlocks) {
        super(false, random, solidBlocks);
    }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : getAllEntities()) if (entity.getUUID().equals(uuid)) return entity;
        return null;
    }

    public <T extends ParticleOptions> int sendParticles(T options, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        particlesSent.add(new SentParticles(options, new Vec3(x, y, z), count));
        int sent = 0;
        for (ServerPlayer player : players()) {
            if (player.connection != null && player.position().distanceTo(new Vec3(x, y, z)) <= PARTICLE_RANGE) {
                player.connection.sendParticles(options, x, y, z, count, xDist, yDist, zDist, speed);
                sent++;
            }
        }
        return sent;
    }

    public List<SentParticles> particlesSent() {
        return particlesSent;
    }

    public void awardExperience(Vec3 position, int amount) {
        experienceDropped.add(amount);
    }

    public List<Integer> experienceDropped() {
        return experienceDropped;
    }

    /**
     * Gathers the entities within twice the radius (the source excluded), lets the detonate event
     * change that list, then hurts each one left by its distance: full strength at the centre,
     * nothing at the edge, nothing at all behind a solid block. Blocks are never broken.
     */
    @Override
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Vec3 center = new Vec3(x, y, z);
        double reach = radius * 2.0D;
        List<Entity> affected = new ArrayList<>(getEntitiesOfClass(Entity.class,
                new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1), e -> e != source));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, affected));
        for (Entity entity : affected) {
            double distance = entity.position().distanceTo(center) / reach;
            Vec3 middle = entity.position().add(0.0D, entity.getBbHeight() / 2.0D, 0.0D);
            // The game scales damage by the share of sample rays reaching the entity; here one ray
            // decides all or nothing.
            if (distance > 1.0D || clip(new ClipContext(center, middle, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source)).getType() != HitResult.Type.MISS) continue;
            double impact = 1.0D - distance;
            entity.hurt(damageSources().explosion(source, source), (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D));
        }
        // Fire, interaction and knockback are ignored here; the game sets fires and pushes
        // entities.
        playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE, SoundSource.HOSTILE, 4.0F, 1.0F);
    }

    public record SentParticles(ParticleOptions options, Vec3 position, int count) {
    }
}

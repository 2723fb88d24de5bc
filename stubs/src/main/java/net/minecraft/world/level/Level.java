// Stand-in for Minecraft's net.minecraft.world.level.Level (the game is not available here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A flat world: every block below y = 0 is solid ground, and above it only the blocks the host
 * sets. Entities live in a list the host fills; sounds played are recorded.
 */
public abstract class Level {
    /** Chunks this far (in chunks) from the origin are loaded. */
    private static final int LOADED_CHUNK_RADIUS = 32;

    public final RandomSource random;
    private final boolean clientSide;
    private final Set<BlockPos> solidBlocks;
    private final List<Entity> entities = new ArrayList<>();
    private final List<PlayedSound> sounds = new ArrayList<>();
    private final DamageSources damageSources = new DamageSources();
    private final WorldBorder worldBorder = new WorldBorder();

    protected Level(boolean clientSide, RandomSource random, Set<BlockPos> solidBlocks) {
        this.clientSide = clientSide;
        this.random = random;
        this.solidBlocks = solidBlocks;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getAllEntities() {
        return Collections.unmodifiableList(entities);
    }

    /** Entities whose box meets the area, of the class, passing the filter; removed ones never. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved() && type.isInstance(entity) && entity.getBoundingBox().intersects(area)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) found.add(typed);
            }
        }
        return found;
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The except player is ignored and every sound is only recorded, whereas the game sends
        // the sound to nearby players other than that one.
        sounds.add(new PlayedSound(sound, source, new Vec3(x, y, z), volume, pitch));
    }

    public List<PlayedSound> sounds() {
        return sounds;
    }

    /** Only the server side runs explosions; see ServerLevel. */
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public boolean isSolid(BlockPos pos) {
        return pos.getY() < 0 || solidBlocks.contains(pos);
    }

    public void setSolid(BlockPos pos, boolean solid) {
        if (solid) solidBlocks.add(pos);
        else solidBlocks.remove(pos);
    }

    public boolean hasChunkAt(BlockPos pos) {
        return Math.abs(pos.getX() >> 4) <= LOADED_CHUNK_RADIUS && Math.abs(pos.getZ() >> 4) <= LOADED_CHUNK_RADIUS;
    }

    public boolean canSeeSky(BlockPos pos) {
        for (BlockPos block : solidBlocks) {
            if (block.getX() == pos.getX() && block.getZ() == pos.getZ() && block.getY() > pos.getY()) return false;
        }
        return pos.getY() >= 0;
    }

    /** True when no solid block meets the box. */
    public boolean noCollision(Entity entity, AABB box) {
        // Each block counted here is a full cube and is tested cell by cell, whereas the game also
        // checks other entities' collision boxes and the world border.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    if (isSolid(new BlockPos(x, y, z))) return false;
                }
            }
        }
        return true;
    }

    /** Walks the blocks the segment passes through, in order, and stops at the first solid one. */
    public HitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        int[] block = {(int) Math.floor(from.x), (int) Math.floor(from.y), (int) Math.floor(from.z)};
        int[] step = new int[3];
        double[] tMax = new double[3];
        double[] tDelta = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            step[axis] = (int) Math.signum(delta[axis]);
            tDelta[axis] = step[axis] == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(delta[axis]);
            double boundary = step[axis] > 0 ? block[axis] + 1 : block[axis];
            tMax[axis] = step[axis] == 0 ? Double.MAX_VALUE : (boundary - start[axis]) / delta[axis];
        }
        double t = 0.0D;
        while (t <= 1.0D) {
            BlockPos pos = new BlockPos(block[0], block[1], block[2]);
            if (isSolid(pos)) {
                return new BlockHitResult(from.add(delta[0] * t, delta[1] * t, delta[2] * t), false);
            }
            int axis = tMax[0] < tMax[1] ? (tMax[0] < tMax[2] ? 0 : 2) : (tMax[1] < tMax[2] ? 1 : 2);
            t = tMax[axis];
            tMax[axis] += tDelta[axis];
            block[axis] += step[axis];
        }
        return new BlockHitResult(to, true);
    }

    public record PlayedSound(SoundEvent sound, SoundSource source, Vec3 position, float volume, float pitch) {
    }

    public enum ExplosionInteraction {
        NONE
    }
}

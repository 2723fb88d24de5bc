// Stand-in for Minecraft's net.minecraft.world.entity.Entity (the game is not available here).
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Position, motion, rotation, a box of the type's size centred on the feet, and the NeoForge
 * persistent data. The host moves entities; this class only keeps their state.
 */
public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid;
    private final CompoundTag persistentData = new CompoundTag();
    private int id = ENTITY_COUNTER.incrementAndGet();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean removed;
    public double xOld;
    public double yOld;
    public double zOld;
    public float yRotO;
    public float xRotO;
    public int tickCount;
    public int invulnerableTime;
    public boolean hasImpulse;
    public boolean hurtMarked;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Drawn from the level's random, so a seeded run repeats its ids.
        this.uuid = new UUID(randomLong(level.random), randomLong(level.random));
    }

    private static long randomLong(RandomSource random) {
        return (long) random.nextInt(1 << 30) << 34 ^ (long) random.nextInt(1 << 30) << 4 ^ random.nextInt(16);
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    /** The client copy of an entity carries the server entity's id. */
    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    /** The type's translation key: no language is loaded, so it reads as the key. */
    public Component getName() {
        // Entity names always come from the type key in this stub, whereas the game's Entity
        // returns a set custom name first and only then the type's description.
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return Component.translatable(id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath());
    }

    public RandomSource getRandom() {
        // This stub hands back the level's shared random, whereas the game gives each entity a
        // RandomSource of its own.
        return level.random;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
        xOld = x;
        yOld = y;
        zOld = z;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(xOld + (getX() - xOld) * partialTick, yOld + (getY() - yOld) * partialTick, zOld + (getZ() - zOld) * partialTick);
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0D;
        return new AABB(getX() - half, getY(), getZ() - half, getX() + half, getY() + getBbHeight(), getZ() + half);
    }

    /** The eyes sit at 85% of the height, the game's default. */
    public double getEyeY() {
        return getY() + getBbHeight() * 0.85D;
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    public Vec3 getEyePosition(float partialTick) {
        return getPosition(partialTick).add(0.0D, getBbHeight() * 0.85D, 0.0D);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    /** Yaw 0 looks towards +Z and grows clockwise seen from above; pitch 90 looks straight down. */
    public Vec3 getViewVector(float partialTick) {
        float pitch = getViewXRot(partialTick) * Mth.DEG_TO_RAD;
        float yaw = -getViewYRot(partialTick) * Mth.DEG_TO_RAD;
        float horizontal = Mth.cos(pitch);
        return new Vec3(Mth.sin(yaw) * horizontal, -Mth.sin(pitch), Mth.cos(yaw) * horizontal);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isSpectator() {
        return false;
    }

    /** Only living entities take damage here. */
    public boolean hurt(DamageSource source, float amount) {
        // Nothing changes here, not even hurtMarked, whereas the game's Entity.hurt marks the
        // entity hurt before returning false.
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "#" + id + position;
    }
}

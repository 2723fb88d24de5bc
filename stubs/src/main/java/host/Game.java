// Part of the stand-in host (not Minecraft's code): the integrated game, one server level with one client.
package host;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joml.Quaternionf;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Drives the world: entities join and leave with their events, players track what is near them,
 * each tick moves entities and posts their tick events, then the client runs its queued work,
 * particles and tick event. A frame draws the client's level through the render event.
 */
public class Game {
    /** Players are told about entities this close, horizontally. */
    public static final double TRACKING_RANGE = 64.0D;

    public final Path gameDir;
    public final Dist dist;
    public final ModContainer container;
    public final List<Class<?>> subscribers = new ArrayList<>();
    public final Map<ResourceLocation, PayloadRegistrar.Registration<?>> payloads = new LinkedHashMap<>();
    public final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
    public final Minecraft minecraft;
    public ServerLevel level;
    public ClientLevel clientLevel;
    public ServerPlayer player;
    public LocalPlayer localPlayer;

    Game(Path gameDir, Dist dist, ModContainer container) {
        this.gameDir = gameDir;
        this.dist = dist;
        this.container = container;
        this.minecraft = dist == Dist.CLIENT ? new Minecraft() : null;
    }

    /** A fresh flat world with one player, "Dev", at the origin; the client logs out of the old one first. */
    public void startWorld(long seed) {
        if (minecraft != null && minecraft.level != null) logout();
        Set<BlockPos> solidBlocks = new HashSet<>();
        level = new ServerLevel(RandomSource.create(seed), solidBlocks);
        player = new ServerPlayer(VanillaEntities.PLAYER, level, "Dev");
        if (minecraft != null) {
            clientLevel = new ClientLevel(RandomSource.create(seed + 1), solidBlocks);
            localPlayer = new LocalPlayer(VanillaEntities.PLAYER, clientLevel, "Dev");
            localPlayer.setId(player.getId());
            clientLevel.addEntity(localPlayer);
            minecraft.level = clientLevel;
            minecraft.player = localPlayer;
            player.connection = new Connection(payloads, minecraft);
        }
        add(player);
    }

    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level);
        entity.teleportTo(x, y, z);
        add(entity);
        return entity;
    }

    /** The join event first, then the entity enters the level, then nearby players start tracking it. */
    public void add(Entity entity) {
        entity.setRemoved(false);
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, level));
        level.addEntity(entity);
        updateTracking();
    }

    public void remove(Entity entity) {
        entity.setRemoved(true);
        level.removeEntity(entity);
        NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, level));
        for (ServerPlayer viewer : level.players()) stopTracking(viewer, entity);
    }

    /** A chunk unload and reload: what the save keeps (persistent data, permanent modifiers) stays. */
    public void reload(Entity entity) {
        remove(entity);
        if (entity instanceof LivingEntity living) living.getAttributes().forEach(AttributeInstance::removeTransientModifiers);
        // The same object comes back, so fields the save would not keep stay too; the game loads a
        // new entity from its save.
        add(entity);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) tick();
    }

    public void tick() {
        for (Entity entity : List.copyOf(level.getAllEntities())) {
            if (entity.isRemoved()) continue;
            entity.xOld = entity.getX();
            entity.yOld = entity.getY();
            entity.zOld = entity.getZ();
            entity.yRotO = entity.getYRot();
            entity.xRotO = entity.getXRot();
            entity.tickCount++;
            if (entity.invulnerableTime > 0) entity.invulnerableTime--;
            move(entity);
            boolean dead = entity instanceof LivingEntity living && living.isDeadOrDying() && living.tickDeath();
            // Only the Post event is posted; NeoForge also posts EntityTickEvent.Pre before the
            // entity ticks.
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
            if (dead && !entity.isRemoved()) remove(entity);
        }
        updateTracking();
        if (minecraft != null && minecraft.level != null) {
            copyToClient();
            minecraft.runAllTasks();
            minecraft.particleEngine.tick();
            // Only Post; NeoForge also posts ClientTickEvent.Pre at the start of the client tick.
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /** Moves by the motion, stopped by solid blocks axis by axis, then gravity and drag as for a walking mob. */
    private void move(Entity entity) {
        Vec3 motion = entity.getDeltaMovement();
        AABB box = entity.getBoundingBox();
        double dy = allowed(entity, box.move(0.0D, motion.y, 0.0D), motion.y, box.minY, box.maxY);
        box = box.move(0.0D, dy, 0.0D);
        // X always moves before Z; the game moves Z first when the Z motion is the larger.
        double dx = allowed(entity, box.move(motion.x, 0.0D, 0.0D), motion.x, box.minX, box.maxX);
        box = box.move(dx, 0.0D, 0.0D);
        double dz = allowed(entity, box.move(0.0D, 0.0D, motion.z), motion.z, box.minZ, box.maxZ);
        entity.setPos(entity.getX() + dx, entity.getY() + dy, entity.getZ() + dz);
        entity.setOnGround(blocked(entity, entity.getBoundingBox().move(0.0D, -1.0E-3D, 0.0D)));
        // Every entity gets a walking mob's gravity and drag; in the game items, arrows and others
        // use their own.
        double friction = entity.onGround() ? 0.546D : 0.91D;
        entity.setDeltaMovement((dx == motion.x ? motion.x : 0.0D) * friction, dy == motion.y ? (motion.y - 0.08D) * 0.98D : 0.0D,
                (dz == motion.z ? motion.z : 0.0D) * friction);
    }

    /** How far the box may go along one axis: all the way, or up to the face of the block it would enter. */
    private double allowed(Entity entity, AABB moved, double delta, double min, double max) {
        if (!blocked(entity, moved)) return delta;
        return delta < 0 ? Math.floor(min + delta) + 1 - min : Math.floor(max + delta) - max;
    }

    private boolean blocked(Entity entity, AABB box) {
        return !level.noCollision(entity, box);
    }

    /** Each player tracks what is within range and alive in the level, and forgets the rest. */
    private void updateTracking() {
        for (ServerPlayer viewer : level.players()) {
            for (Entity entity : List.copyOf(level.getAllEntities())) {
                // One horizontal range of 64 for every entity; the game's range depends on the
                // entity type and the view distance.
                boolean near = entity != viewer && !entity.isRemoved()
                        && Math.hypot(entity.getX() - viewer.getX(), entity.getZ() - viewer.getZ()) <= TRACKING_RANGE;
                if (near && viewer.tracking().add(entity)) {
                    if (viewer.connection != null) clientLevel.addEntity(entity);
                    NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(viewer, entity));
                } else if (!near) {
                    stopTracking(viewer, entity);
                }
            }
        }
    }

    private void stopTracking(ServerPlayer viewer, Entity entity) {
        if (viewer.tracking().remove(entity) && viewer.connection != null) {
            clientLevel.removeEntity(entity);
            NeoForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, clientLevel));
        }
    }

    /** The local player follows its server player. */
    private void copyToClient() {
        localPlayer.xOld = player.xOld;
        localPlayer.yOld = player.yOld;
        localPlayer.zOld = player.zOld;
        localPlayer.yRotO = player.yRotO;
        localPlayer.xRotO = player.xRotO;
        localPlayer.setPos(player.getX(), player.getY(), player.getZ());
        localPlayer.setYRot(player.getYRot());
        localPlayer.setXRot(player.getXRot());
        localPlayer.setGameMode(player.gameMode());
    }

    /** The player's bare-handed (or weapon) hit: its attack damage attribute. */
    public boolean attack(Player attacker, Entity target) {
        // Just the attribute value, with none of the game's attack cooldown scaling, critical hits
        // or enchantment bonuses.
        return target.hurt(level.damageSources().playerAttack(attacker), (float) attacker.getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    public boolean mobAttack(Mob attacker, Entity target) {
        return target.hurt(level.damageSources().mobAttack(attacker), (float) attacker.getAttributeValue(Attributes.ATTACK_DAMAGE));
    }

    /** An arrow from the shooter's eyes (a skeleton's or a player's) lands on the target: the arrow is the direct entity. */
    public boolean shoot(LivingEntity shooter, Entity target, float damage) {
        VanillaEntities.Arrow arrow = spawn(VanillaEntities.ARROW, shooter.getX(), shooter.getEyeY(), shooter.getZ());
        boolean hit = target.hurt(level.damageSources().arrow(arrow, shooter), damage);
        remove(arrow);
        return hit;
    }

    /** A right-click on the target with the main-hand stack; vanilla interaction does nothing here. */
    public InteractionResult interact(Player player, Entity target) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, target, player.getMainHandItem()));
        return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
    }

    public int command(CommandSourceStack source, String line) throws CommandSyntaxException {
        return commands.execute(line, source);
    }

    /** The mod list's config button: the screen from the mod's registered factory, if any. */
    public Screen openConfigScreen() {
        return container.getCustomExtension(IConfigScreenFactory.class).map(factory -> factory.createScreen(container, null)).orElse(null);
    }

    /**
     * One frame: the crosshair picks what the player looks at (entities within 3 blocks, blocks
     * within 4.5), then the level is drawn after entities with the camera at the player's eyes. What
     * the previous frame recorded is cleared first.
     */
    public void frame(float partialTick) {
        minecraft.renderBuffers().bufferSource().clear();
        minecraft.getItemRenderer().clear();
        minecraft.getEntityRenderDispatcher().clear();
        minecraft.font.clear();
        Vec3 eye = localPlayer.getEyePosition(partialTick);
        Vec3 view = localPlayer.getViewVector(partialTick);
        HitResult blockHit = clientLevel.clip(new ClipContext(eye, eye.add(view.scale(4.5D)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, localPlayer));
        double reach = Math.min(3.0D, blockHit.getLocation().distanceTo(eye));
        Entity picked = null;
        Vec3 pickedAt = null;
        for (Entity entity : clientLevel.entitiesForRendering()) {
            if (entity == localPlayer) continue;
            var hit = entity.getBoundingBox().clip(eye, eye.add(view.scale(reach)));
            if (hit.isPresent() && (pickedAt == null || hit.get().distanceTo(eye) < pickedAt.distanceTo(eye))) {
                picked = entity;
                pickedAt = hit.get();
            }
        }
        minecraft.crosshairPickEntity = picked;
        minecraft.hitResult = picked != null ? new EntityHitResult(picked, pickedAt) : blockHit;

        Quaternionf rotation = new Quaternionf().rotationYXZ(Mth.PI - localPlayer.getViewYRot(partialTick) * Mth.DEG_TO_RAD,
                -localPlayer.getViewXRot(partialTick) * Mth.DEG_TO_RAD, 0.0F);
        Camera camera = new Camera(eye, rotation);
        minecraft.getEntityRenderDispatcher().prepare(camera);
        // Only this stage is posted; the game fires the event for each stage of the level render.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, new PoseStack(), ignored -> partialTick, camera));
    }

    /** The connection closes first, so nothing of the old world runs in the next one. */
    public void logout() {
        if (player != null && player.connection != null) player.connection.close();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        minecraft.level = null;
        minecraft.player = null;
        minecraft.particleEngine.clearParticles();
    }
}

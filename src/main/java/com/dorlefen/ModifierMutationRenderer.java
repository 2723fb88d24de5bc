/*
 * Draws client-side mutation visuals on living entities near the local player: jaw models and pull
 * or bite beams for entities flagged "Monster", a three-lobed core for "BloatedLeader", nodules
 * for "BloatedLeaderGrowth", and vine beams between a leader and its target. trigger turns
 * incoming ModifierVisualPayloads into timed entries in three concurrent maps, stamped with
 * ClientVisualClock.now(). Each frame, render first prunes expired entries. It then reads each
 * entity's flags from ClientModifierCache, draws the matching visuals and every live growth link,
 * and flushes the shared buffer once. The leave and logout handlers remove entries whose entity
 * ids no longer apply.
 */
package com.dorlefen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "dorlefen", value = Dist.CLIENT)
public final class ModifierMutationRenderer {
    /**
     * Kept squared so it can be compared directly with distanceToSqr without a square root; the
     * 48-block radius is measured from the local player, not the camera.
     */
    private static final double MAX_DISTANCE_SQR = 48.0D * 48.0D;

    /**
     * Every vertex of a beam gets the same u and v, so each pair below samples one point of this
     * texture and gives the whole beam a flat tint from that spot.
     */
    private static final ResourceLocation ENERGY_MATERIAL = ResourceLocation.fromNamespaceAndPath("dorlefen", "textures/effect/mutation_energy_material.png");
    private static final float GROWTH_GREEN_U = 3.0F / 16.0F;
    private static final float GROWTH_GREEN_V = 3.0F / 16.0F;
    private static final float GROWTH_GOLD_U = 11.0F / 16.0F;
    private static final float GROWTH_GOLD_V = 3.0F / 16.0F;
    private static final float MONSTER_RED_U = 3.0F / 16.0F;
    private static final float MONSTER_RED_V = 11.0F / 16.0F;
    private static final float MONSTER_BONE_U = 11.0F / 16.0F;
    private static final float MONSTER_BONE_V = 11.0F / 16.0F;

    /**
     * Keyed by monster entity id; trigger keeps at most one windup or one bite per id, never both
     * at once.
     */
    private static final Map<Integer, MawWindup> MAW_WINDUPS = new ConcurrentHashMap<>();
    private static final Map<Integer, TimedVisual> MAW_BITES = new ConcurrentHashMap<>();
    /**
     * Keyed by the packed leader/target pair built in trigger, so one leader can link to several
     * targets at the same time.
     */
    private static final Map<Long, GrowthLink> GROWTH_LINKS = new ConcurrentHashMap<>();

    /**
     * Start times and durations use the same units as ClientVisualClock.now(), which every
     * progress calculation compares them against.
     */
    private record MawWindup(double startTick, double duration, int targetId) {}
    private record TimedVisual(double startTick, double duration) {}
    private record GrowthLink(double startTick, double duration, int leaderId, int targetId, int stack) {}

    private ModifierMutationRenderer() {
    }

    /**
     * Called with server payloads; does nothing while no client level is loaded, so events that
     * arrive before joining are dropped rather than queued.
     */
    public static void trigger(ModifierVisualPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        double now = ClientVisualClock.now();
        switch (payload.effect()) {
            case ModifierVisualPayload.BLOATED_LEADER_GROWTH -> {
                // The payload carries integer ids in double fields, and floor(x + 0.5) rounds to
                // the nearest integer, e.g. 41.9999 becomes floor(42.4999) = 42.
                int targetId = Mth.floor(payload.x() + 0.5D);
                // The stack count only sets beam thickness later; 0 or a negative value becomes 1,
                // and anything above 12 becomes 12.
                int stack = Mth.clamp(Mth.floor(payload.y() + 0.5D), 1, 12);
                // The leader id goes in the high 32 bits and the target id in the low 32 bits. The
                // mask stops a negative target id from sign-extending over the leader half, e.g.
                // leader 5 and target 7 give 0x0000000500000007. A repeat payload for the same
                // pair replaces the link and restarts its timer.
                long key = ((long) payload.entityId() << 32) ^ (targetId & 0xFFFFFFFFL);
                GROWTH_LINKS.put(key, new GrowthLink(now, 24.0D, payload.entityId(), targetId, stack));
            }
            case ModifierVisualPayload.MONSTER_WINDUP -> {
                int targetId = Mth.floor(payload.x() + 0.5D);
                // A windup lasts at least 8 and at most 80 clock units, whatever the payload asks
                // for.
                double duration = Mth.clamp(payload.y(), 8.0D, 80.0D);
                MAW_WINDUPS.put(payload.entityId(), new MawWindup(now, duration, targetId));
                // A new windup cancels any bite still fading on the same monster, so the jaw
                // starts opening from its windup curve instead of being overridden.
                MAW_BITES.remove(payload.entityId());
            }
            case ModifierVisualPayload.MONSTER_BITE -> {
                // A bite ends the windup, which also stops the pull beams toward players.
                MAW_WINDUPS.remove(payload.entityId());
                MAW_BITES.put(payload.entityId(), new TimedVisual(now, 10.0D));
            }
            // Other effect codes are ignored by this renderer.
            default -> {
            }
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Drawing after entities places the visuals in the same camera-space pose stack that
        // entity rendering used.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (!(minecraft.level instanceof ClientLevel level) || minecraft.player == null) {
            return;
        }

        // The partial tick interpolates entity positions and yaws between ticks so the attachments
        // do not stutter at high frame rates.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double now = ClientVisualClock.now();
        Vec3 camera = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        ItemRenderer itemRenderer = minecraft.getItemRenderer();
        // Tracks whether anything was submitted, so the buffer source is only flushed on frames
        // that drew something.
        boolean rendered = false;

        // Windups live 2 units past their duration. progress is clamped to 1, so the jaw holds
        // fully open briefly before falling back to the idle opening.
        MAW_WINDUPS.entrySet().removeIf(entry -> now - entry.getValue().startTick() > entry.getValue().duration() + 2.0D);
        // Expired entries are removed before drawing, so the loops below only see live visuals.
        MAW_BITES.entrySet().removeIf(entry -> now - entry.getValue().startTick() > entry.getValue().duration());
        GROWTH_LINKS.entrySet().removeIf(entry -> now - entry.getValue().startTick() > entry.getValue().duration());

        for (Entity candidate : level.entitiesForRendering()) {
            if (!(candidate instanceof LivingEntity entity) || !entity.isAlive() || entity.isRemoved()) {
                continue;
            }
            // Entities outside the radius get no attachments, but their growth links are still
            // drawn by the loop further down.
            if (entity.distanceToSqr(minecraft.player) > MAX_DISTANCE_SQR) {
                continue;
            }

            int id = entity.getId();
            String flags = ClientModifierCache.get(id);
            // An empty flag string skips the more specific cache lookups below.
            if (flags == null || flags.isBlank()) {
                continue;
            }

            // These checks are independent, so one entity can get jaws, a core and nodules in the
            // same frame.
            if (ClientModifierCache.has(id, "Monster")) {
                renderMonster(level, entity, partialTick, now, camera, poseStack, buffers, itemRenderer);
                rendered = true;
            }
            if (ClientModifierCache.has(id, "BloatedLeader")) {
                renderBloatedLeader(entity, partialTick, now, camera, poseStack, buffers, itemRenderer);
                rendered = true;
            }
            int growth = ClientModifierCache.intValue(id, "BloatedLeaderGrowth");
            if (growth > 0) {
                renderGrowthNodes(entity, growth, partialTick, now, camera, poseStack, buffers, itemRenderer);
                rendered = true;
            }
        }

        // Links are drawn even when neither endpoint passed the distance filter; renderGrowthLink
        // skips a link only when either entity is missing or not living on the client.
        for (GrowthLink link : GROWTH_LINKS.values()) {
            renderGrowthLink(level, link, partialTick, now, camera, poseStack, buffers);
            rendered = true;
        }

        if (rendered) {
            // Flushes every render type buffered in the shared source, item models and translucent
            // beams alike, so they appear this frame.
            buffers.endBatch();
        }
    }

    /**
     * Places the mouth just past the front of the bounding box at half height. The jaws' opening
     * comes from an idle wobble, a windup curve or a bite snap, and the extra effects are drawn
     * only while their map entries exist.
     */
    private static void renderMonster(ClientLevel level,
                                      LivingEntity entity,
                                      float partialTick,
                                      double now,
                                      Vec3 camera,
                                      PoseStack poseStack,
                                      MultiBufferSource.BufferSource buffers,
                                      ItemRenderer itemRenderer) {
        Vec3 position = entity.getPosition(partialTick);
        // Minimum sizes keep the jaws visible on tiny mobs; with width 0.6 the mouth sits 0.6 *
        // 0.52 + 0.045 = 0.357 blocks in front of the entity's position.
        float width = Math.max(0.55F, entity.getBbWidth());
        float height = Math.max(0.9F, entity.getBbHeight());
        float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot) * Mth.DEG_TO_RAD;
        Vec3 forward = new Vec3(-Mth.sin(bodyYaw), 0.0D, Mth.cos(bodyYaw));
        Vec3 mouth = position.add(forward.scale(width * 0.52F + 0.045F)).add(0.0D, height * 0.50F, 0.0D);

        MawWindup windup = MAW_WINDUPS.get(entity.getId());
        TimedVisual bite = MAW_BITES.get(entity.getId());
        // The idle opening swings between about 0.057 and 0.093, phased by entity id so
        // neighbouring monsters do not move in step.
        float open = 0.075F + Mth.sin((float) now * 0.12F + entity.getId()) * 0.018F;
        if (windup != null) {
            float p = progress(windup.startTick(), windup.duration(), now);
            // During a windup the opening eases from 0.12 to 1.0 along the smoothstep curve.
            open = Mth.lerp(smoothStep(p), 0.12F, 1.0F);
        }
        if (bite != null) {
            float p = progress(bite.startTick(), bite.duration(), now);
            // The bite overrides the windup value and snaps the jaw shut. 1 - p * 1.52 reaches the
            // 0.025 floor at p ≈ 0.64, about 6.4 of the 10 bite units, and then stays nearly
            // closed.
            open = Mth.clamp(1.0F - p * 1.52F, 0.025F, 1.0F);
        }

        // E.g. width 0.6 and height 1.95 give 0.5 + 0.186 + 0.068 ≈ 0.754, inside the 0.58 to 2.25
        // clamp.
        float scale = Mth.clamp(0.50F + width * 0.31F + height * 0.035F, 0.58F, 2.25F);
        // The vertical gap between the jaws grows with the opening, e.g. scale 0.754 and open 1.0
        // give 0.754 * 0.2 ≈ 0.151 above and below the mouth.
        float jawOffset = scale * (0.055F + open * 0.145F);
        // Rotating about Y by atan2(x, z) turns the model's +Z axis onto the body's forward
        // vector.
        float yaw = (float) Math.atan2(forward.x, forward.z);
        ItemStack upper = new ItemStack(ModItems.MONSTER_UPPER_JAW_VISUAL.get());
        ItemStack lower = new ItemStack(ModItems.MONSTER_LOWER_JAW_VISUAL.get());

        // Opposite pitch signs tilt the upper and lower jaws apart, and the two different seeds
        // keep their item-render seeds distinct.
        renderJaw(entity, upper, mouth.add(0.0D, jawOffset, 0.0D), yaw, -open * 12.0F, scale, camera, poseStack, buffers, itemRenderer, entity.getId() * 79);
        renderJaw(entity, lower, mouth.add(0.0D, -jawOffset, 0.0D), yaw, open * 13.5F, scale, camera, poseStack, buffers, itemRenderer, entity.getId() * 79 + 1);

        if (windup != null) {
            renderMonsterPull(level, entity, mouth, windup, now, camera, poseStack, buffers);
        }
        if (bite != null) {
            renderBiteBurst(mouth, width, bite, now, camera, poseStack, buffers, entity.getId());
        }
    }

    /**
     * Translates to the point relative to the camera, because the event's pose stack is in camera
     * space. It applies yaw, then pitch, then a scale that is 1.18 wide and 0.74 tall, and renders
     * the jaw full-bright so it ignores world lighting.
     */
    private static void renderJaw(LivingEntity entity,
                                  ItemStack jaw,
                                  Vec3 point,
                                  float yaw,
                                  float pitch,
                                  float scale,
                                  Vec3 camera,
                                  PoseStack poseStack,
                                  MultiBufferSource.BufferSource buffers,
                                  ItemRenderer itemRenderer,
                                  int seed) {
        poseStack.pushPose();
        poseStack.translate(point.x - camera.x, point.y - camera.y, point.z - camera.z);
        poseStack.mulPose(Axis.YP.rotation(yaw));
        poseStack.mulPose(Axis.XP.rotationDegrees(pitch));
        poseStack.scale(scale * 1.18F, scale * 0.74F, scale);
        itemRenderer.renderStatic(jaw, ItemDisplayContext.FIXED, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, poseStack, buffers, entity.level(), seed);
        poseStack.popPose();
    }

    /**
     * Draws a 7-segment beam from the mouth to every living, non-spectator player within 8.5
     * blocks of the monster, the local player included. Beam thickness grows from 0.016 to 0.026
     * and alpha from 0.58 to 0.88 as the windup charges.
     */
    private static void renderMonsterPull(ClientLevel level,
                                          LivingEntity monster,
                                          Vec3 mouth,
                                          MawWindup windup,
                                          double now,
                                          Vec3 camera,
                                          PoseStack poseStack,
                                          MultiBufferSource.BufferSource buffers) {
        float charge = smoothStep(progress(windup.startTick(), windup.duration(), now));
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(ENERGY_MATERIAL));

        for (Player player : level.players()) {
            if (!player.isAlive() || player.isSpectator() || player.distanceToSqr(monster) > 8.5D * 8.5D) {
                continue;
            }

            // Uses the player's full-tick position rather than an interpolated one, so the beam
            // end can trail the drawn player slightly between ticks.
            Vec3 endWorld = player.getPosition(1.0F).add(0.0D, player.getBbHeight() * 0.42F, 0.0D);
            Vec3 delta = endWorld.subtract(mouth);
            poseStack.pushPose();
            poseStack.translate(mouth.x - camera.x, mouth.y - camera.y, mouth.z - camera.z);
            PoseStack.Pose pose = poseStack.last();
            // The first segment starts at the zero vector, which after the translate is the mouth
            // itself.
            Vector3f last = new Vector3f();
            for (int segment = 1; segment <= 7; segment++) {
                float t = segment / 7.0F;
                // The curl shrinks to 0 as t reaches 1, and sin(t * PI) is 0 at both ends, so the
                // beam leaves the mouth and ends exactly at the player while wavering in between.
                float curl = Mth.sin(segment * 2.7F + monster.getId() * 0.41F + (float) now * 0.37F) * (1.0F - t) * 0.22F;
                Vector3f next = new Vector3f(
                        (float) delta.x * t + curl,
                        (float) delta.y * t + Mth.sin(t * Mth.PI) * 0.16F,
                        (float) delta.z * t - curl * 0.70F
                );
                drawTexturedBeam(pose, consumer, last, next, 0.016F + charge * 0.010F, MONSTER_RED_U, MONSTER_RED_V, 0.58F + charge * 0.30F);
                last = next;
            }
            poseStack.popPose();
        }
    }

    /**
     * Draws 12 spokes that spread out from the mouth and thin out as the bite progresses. At p = 1
     * the thickness and alpha reach 0, so drawTexturedBeam skips them.
     */
    private static void renderBiteBurst(Vec3 mouth,
                                        float width,
                                        TimedVisual bite,
                                        double now,
                                        Vec3 camera,
                                        PoseStack poseStack,
                                        MultiBufferSource.BufferSource buffers,
                                        int seed) {
        float p = progress(bite.startTick(), bite.duration(), now);
        float fade = 1.0F - p;
        poseStack.pushPose();
        poseStack.translate(mouth.x - camera.x, mouth.y - camera.y, mouth.z - camera.z);
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(ENERGY_MATERIAL));
        for (int index = 0; index < 12; index++) {
            // Offsetting by the seed rotates the spoke pattern per entity, so two biting monsters
            // do not look identical.
            float angle = index * Mth.TWO_PI / 12.0F + seed * 0.13F;
            // The radius grows from 0.12 to 0.12 + width * 0.72 + 0.24, e.g. 0.792 for width 0.6.
            // Each spoke starts at 30% of the radius.
            float radius = 0.12F + p * (width * 0.72F + 0.24F);
            Vector3f start = new Vector3f(Mth.cos(angle) * radius * 0.30F, Mth.sin(angle * 1.7F) * radius * 0.18F, Mth.sin(angle) * radius * 0.30F);
            Vector3f end = new Vector3f(Mth.cos(angle) * radius, Mth.sin(angle * 1.7F) * radius * 0.55F, Mth.sin(angle) * radius);
            // Even spokes sample the bone colour and odd spokes the red one.
            boolean bone = (index & 1) == 0;
            drawTexturedBeam(pose, consumer, start, end, 0.020F * fade, bone ? MONSTER_BONE_U : MONSTER_RED_U, bone ? MONSTER_BONE_V : MONSTER_RED_V, fade * 0.92F);
        }
        poseStack.popPose();
    }

    /**
     * Places three core models behind the body: the centre lobe sits higher and larger, and the
     * side lobes are tilted 12 degrees outward. All three pulse in size by about 5.5% together.
     */
    private static void renderBloatedLeader(LivingEntity entity,
                                            float partialTick,
                                            double now,
                                            Vec3 camera,
                                            PoseStack poseStack,
                                            MultiBufferSource.BufferSource buffers,
                                            ItemRenderer itemRenderer) {
        Vec3 position = entity.getPosition(partialTick);
        float width = Math.max(0.55F, entity.getBbWidth());
        float height = Math.max(0.9F, entity.getBbHeight());
        float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot) * Mth.DEG_TO_RAD;
        Vec3 forward = new Vec3(-Mth.sin(bodyYaw), 0.0D, Mth.cos(bodyYaw));
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        float pulse = 1.0F + Mth.sin((float) now * 0.18F + entity.getId()) * 0.055F;
        float scale = Mth.clamp(0.48F + width * 0.25F + height * 0.035F, 0.56F, 1.95F) * pulse;
        ItemStack core = new ItemStack(ModItems.BLOATED_LEADER_CORE_VISUAL.get());
        // Negating forward turns the model's +Z axis to face backward, away from the body.
        float yaw = (float) Math.atan2(-forward.x, -forward.z);

        for (int lobe = -1; lobe <= 1; lobe++) {
            // With width 0.6 each lobe sits 0.322 behind the position, and the side lobes sit
            // 0.186 to either side.
            Vec3 point = position.subtract(forward.scale(width * 0.47F + 0.04F))
                    .add(side.scale(lobe * width * 0.31F))
                    .add(0.0D, height * (lobe == 0 ? 0.70F : 0.62F), 0.0D);
            poseStack.pushPose();
            poseStack.translate(point.x - camera.x, point.y - camera.y, point.z - camera.z);
            poseStack.mulPose(Axis.YP.rotation(yaw));
            poseStack.mulPose(Axis.ZP.rotationDegrees(lobe * 12.0F));
            float lobeScale = scale * (lobe == 0 ? 1.05F : 0.78F);
            poseStack.scale(lobeScale, lobeScale, lobeScale);
            itemRenderer.renderStatic(core, ItemDisplayContext.FIXED, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, poseStack, buffers, entity.level(), entity.getId() * 113 + lobe);
            poseStack.popPose();
        }
    }

    /**
     * Shows at most 4 nodules whatever the stack count: indices 0 and 1 in front, 2 and 3 behind,
     * alternating left and right, with odd indices 18% of the height higher. The caller passes
     * only counts above 0.
     */
    private static void renderGrowthNodes(LivingEntity entity,
                                          int stacks,
                                          float partialTick,
                                          double now,
                                          Vec3 camera,
                                          PoseStack poseStack,
                                          MultiBufferSource.BufferSource buffers,
                                          ItemRenderer itemRenderer) {
        Vec3 position = entity.getPosition(partialTick);
        float width = Math.max(0.55F, entity.getBbWidth());
        float height = Math.max(0.9F, entity.getBbHeight());
        float yaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot) * Mth.DEG_TO_RAD;
        Vec3 forward = new Vec3(-Mth.sin(yaw), 0.0D, Mth.cos(yaw));
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        ItemStack nodule = new ItemStack(ModItems.BLOATED_LEADER_NODULE_VISUAL.get());
        int visible = Mth.clamp(stacks, 1, 4);
        float scale = Mth.clamp(0.27F + width * 0.11F, 0.32F, 0.86F);

        for (int index = 0; index < visible; index++) {
            float sideSign = (index & 1) == 0 ? -1.0F : 1.0F;
            float frontSign = index < 2 ? 0.58F : -0.45F;
            Vec3 point = position.add(forward.scale(width * frontSign))
                    .add(side.scale(width * 0.43F * sideSign))
                    .add(0.0D, height * (0.48F + (index % 2) * 0.18F), 0.0D);
            poseStack.pushPose();
            poseStack.translate(point.x - camera.x, point.y - camera.y, point.z - camera.z);
            // Applying the camera orientation billboards each nodule so it faces the viewer before
            // its own spin about Z.
            poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
            // Each nodule gets a fixed 43-degree step of roll plus a wobble of up to 5 degrees.
            poseStack.mulPose(Axis.ZP.rotationDegrees(index * 43.0F + Mth.sin((float) now * 0.10F + index) * 5.0F));
            poseStack.scale(scale, scale, scale);
            itemRenderer.renderStatic(nodule, ItemDisplayContext.FIXED, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, poseStack, buffers, entity.level(), entity.getId() * 127 + index);
            poseStack.popPose();
        }
    }

    /**
     * Draws an 8-segment vine from 64% of the leader's height to 56% of the target's. The vine
     * sags by up to 0.28 in the middle, waves sideways and ends in four spreading roots. It is
     * skipped while either entity is absent from the client level.
     */
    private static void renderGrowthLink(ClientLevel level,
                                         GrowthLink link,
                                         float partialTick,
                                         double now,
                                         Vec3 camera,
                                         PoseStack poseStack,
                                         MultiBufferSource.BufferSource buffers) {
        Entity leaderEntity = level.getEntity(link.leaderId());
        Entity targetEntity = level.getEntity(link.targetId());
        if (!(leaderEntity instanceof LivingEntity leader) || !(targetEntity instanceof LivingEntity target)) {
            return;
        }

        float p = progress(link.startTick(), link.duration(), now);
        // Alpha stays full until (1 - p) * 1.45 drops below 1 at p ≈ 0.31, about 7.4 of the 24
        // units, then fades linearly to 0.
        float fade = Mth.clamp((1.0F - p) * 1.45F, 0.0F, 1.0F);
        Vec3 startWorld = leader.getPosition(partialTick).add(0.0D, leader.getBbHeight() * 0.64F, 0.0D);
        Vec3 endWorld = target.getPosition(partialTick).add(0.0D, target.getBbHeight() * 0.56F, 0.0D);
        Vec3 delta = endWorld.subtract(startWorld);

        poseStack.pushPose();
        poseStack.translate(startWorld.x - camera.x, startWorld.y - camera.y, startWorld.z - camera.z);
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(ENERGY_MATERIAL));
        Vector3f last = new Vector3f();
        for (int segment = 1; segment <= 8; segment++) {
            float t = segment / 8.0F;
            float rootWave = Mth.sin(segment * 2.6F + link.targetId() * 0.31F) * Mth.sin(t * Mth.PI) * 0.18F;
            Vector3f next = new Vector3f(
                    (float) delta.x * t + rootWave,
                    (float) delta.y * t - Mth.sin(t * Mth.PI) * 0.28F,
                    (float) delta.z * t - rootWave * 0.65F
            );
            // Segments 3 and 6 use the gold tint, and the rest use green.
            boolean gold = (segment % 3) == 0;
            // Thickness grows with the stack count, from 0.0225 at stack 1 to 0.05 at stack 12.
            drawTexturedBeam(pose, consumer, last, next, 0.020F + link.stack() * 0.0025F, gold ? GROWTH_GOLD_U : GROWTH_GREEN_U, gold ? GROWTH_GOLD_V : GROWTH_GREEN_V, fade * 0.82F);
            last = next;
        }

        // The four roots are 90 degrees apart, rotated by the target id. They reach farther out
        // and lower as the link ages.
        Vector3f end = new Vector3f((float) delta.x, (float) delta.y, (float) delta.z);
        for (int root = 0; root < 4; root++) {
            float angle = root * Mth.HALF_PI + target.getId() * 0.19F;
            Vector3f rootEnd = new Vector3f(end).add(Mth.cos(angle) * (0.18F + p * 0.28F), -0.22F - p * 0.16F, Mth.sin(angle) * (0.18F + p * 0.28F));
            drawTexturedBeam(pose, consumer, end, rootEnd, 0.018F, GROWTH_GREEN_U, GROWTH_GREEN_V, fade * 0.74F);
        }
        poseStack.popPose();
    }

    /**
     * Builds two crossed quads along the segment so the beam looks solid from any side. sideA is
     * perpendicular to the beam and to world up, and sideB is perpendicular to both. Calls with
     * near-zero thickness or alpha draw nothing.
     */
    private static void drawTexturedBeam(PoseStack.Pose pose,
                                         VertexConsumer consumer,
                                         Vector3f start,
                                         Vector3f end,
                                         float thickness,
                                         float u,
                                         float v,
                                         float alpha) {
        if (thickness <= 0.001F || alpha <= 0.001F) {
            return;
        }

        Vector3f direction = new Vector3f(end).sub(start);
        Vector3f sideA = new Vector3f(direction).cross(0.0F, 1.0F, 0.0F);
        // A vertical segment gives a zero cross product with up, so the side falls back to the x
        // axis.
        if (sideA.lengthSquared() < 0.0001F) {
            sideA.set(1.0F, 0.0F, 0.0F);
        }
        sideA.normalize().mul(thickness);
        Vector3f sideB = new Vector3f(direction).cross(sideA).normalize().mul(thickness);

        drawTexturedQuad(pose, consumer, start, end, sideA, u, v, alpha);
        drawTexturedQuad(pose, consumer, start, end, sideB, u, v, alpha);
    }

    /**
     * Emits four vertices: both offsets at the start, then both at the end in reverse order, so
     * the edges run around the quad instead of crossing it.
     */
    private static void drawTexturedQuad(PoseStack.Pose pose,
                                         VertexConsumer consumer,
                                         Vector3f start,
                                         Vector3f end,
                                         Vector3f side,
                                         float u,
                                         float v,
                                         float alpha) {
        vertex(pose, consumer, new Vector3f(start).add(side), u, v, alpha);
        vertex(pose, consumer, new Vector3f(start).sub(side), u, v, alpha);
        vertex(pose, consumer, new Vector3f(end).sub(side), u, v, alpha);
        vertex(pose, consumer, new Vector3f(end).add(side), u, v, alpha);
    }

    /**
     * White vertex colour lets the texture's own colour through. Alpha is rounded to 0..255, the
     * normal is fixed upward, and full-bright light makes the beams glow regardless of
     * surroundings.
     */
    private static void vertex(PoseStack.Pose pose,
                               VertexConsumer consumer,
                               Vector3f point,
                               float u,
                               float v,
                               float alpha) {
        consumer.addVertex(pose, point.x, point.y, point.z)
                .setColor(255, 255, 255, Mth.clamp(Math.round(alpha * 255.0F), 0, 255))
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0.0F, 1.0F, 0.0F);
    }

    /**
     * Returns the elapsed fraction clamped to 0..1; the duration floor of 1 prevents division by
     * zero. E.g. start 100, duration 24 and now 112 give 0.5.
     */
    private static float progress(double start, double duration, double now) {
        return Mth.clamp((float) ((now - start) / Math.max(1.0D, duration)), 0.0F, 1.0F);
    }

    /**
     * Computes 3v² - 2v³, which eases in and out while keeping 0, 0.5 and 1 fixed; e.g. 0.25 maps
     * to 0.156.
     */
    private static float smoothStep(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        // Only client-level departures matter, because the maps hold client entity ids.
        if (!event.getLevel().isClientSide()) {
            return;
        }
        int id = event.getEntity().getId();
        MAW_WINDUPS.remove(id);
        MAW_BITES.remove(id);
        // Links are dropped whether the departing entity was the leader or the target.
        GROWTH_LINKS.entrySet().removeIf(entry -> entry.getValue().leaderId() == id || entry.getValue().targetId() == id);
    }

    /**
     * Entity ids from one session have no meaning in the next, so every pending visual is
     * discarded on logout.
     */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        MAW_WINDUPS.clear();
        MAW_BITES.clear();
        GROWTH_LINKS.clear();
    }
}

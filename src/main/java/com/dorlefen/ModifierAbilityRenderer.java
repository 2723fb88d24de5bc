/*
 * Draws per-entity modifier visuals into the world after entities render, for living entities
 * within 48 blocks of the local player whose ClientModifierCache flags include Vampiric, Berserk,
 * Bloated or Pouncer. Lasting decorations (fangs, chain bands or rage rifts, nodules with veins,
 * ground claws) are rebuilt every frame from the entity's size and interpolated position. Short
 * one-shot effects start in trigger, which stores one TimedVisual per entity id in a map per
 * effect kind. Each frame, render first drops timed visuals that have run out, then each
 * per-modifier routine turns elapsed time into a 0 to 1 progress that drives size, placement and
 * alpha. Items go through a wrapper that scales vertex alpha, beams are built from crossed quads,
 * and everything is flushed once from the shared buffer source; entity removal and logout clear
 * the stored state.
 */
package com.dorlefen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client renderer for modifier ability visuals, drawn after entities using
 * billboarded items and beam geometry.
 */
@EventBusSubscriber(modid = "dorlefen", value = Dist.CLIENT)
public final class ModifierAbilityRenderer {
    /**
     * Squared so it can be compared with distanceToSqr without a square root; the distance is
     * measured from the local player, not from the camera.
     */
    private static final double MAX_DISTANCE_SQR = 48.0 * 48.0;

    // UV cells sampled from the Berserk texture for the rage rifts.
    private static final ResourceLocation BERSERK_MATERIAL = ResourceLocation
            .fromNamespaceAndPath("dorlefen", "textures/item/modifier_berserk.png");
    /**
     * Coordinates are in sixteenths of the texture. Every beam vertex gets the same UV, so each
     * beam samples one point and shows that single texel's colour.
     */
    private static final float BERSERK_RED_U = 4.5f / 16.0f;
    private static final float BERSERK_RED_V = 5.5f / 16.0f;
    private static final float BERSERK_ORANGE_U = 5.5f / 16.0f;
    private static final float BERSERK_ORANGE_V = 3.5f / 16.0f;

    // Bloated uses a green cell and a gold cell from the mutation energy material.
    private static final ResourceLocation BLOATED_MATERIAL = ResourceLocation
            .fromNamespaceAndPath("dorlefen", "textures/effect/mutation_energy_material.png");
    /**
     * Sampled the same single-point way as the Berserk cells, but by the organic vein vertices,
     * which add a tint and world light.
     */
    private static final float BLOATED_GREEN_U = 1.0f / 16.0f;
    private static final float BLOATED_GREEN_V = 1.0f / 16.0f;
    private static final float BLOATED_GOLD_U = 9.0f / 16.0f;
    private static final float BLOATED_GOLD_V = 1.0f / 16.0f;

    /**
     * Keyed by entity id, so each entity holds at most one visual per kind and a new trigger of
     * the same kind replaces the running one. expire, clear and onLogout are the only places
     * entries leave, apart from the removals in trigger.
     */
    private static final Map<Integer, TimedVisual> VAMPIRIC_DRAINS = new ConcurrentHashMap<>();
    private static final Map<Integer, TimedVisual> BERSERK_BREAKS = new ConcurrentHashMap<>();
    private static final Map<Integer, TimedVisual> BERSERK_RECOVERIES = new ConcurrentHashMap<>();
    private static final Map<Integer, TimedVisual> BLOATED_HITS = new ConcurrentHashMap<>();
    private static final Map<Integer, TimedVisual> POUNCER_WINDUPS = new ConcurrentHashMap<>();
    private static final Map<Integer, TimedVisual> POUNCER_LEAPS = new ConcurrentHashMap<>();
    /**
     * Berserk-active flag seen on the previous frame for each entity; renderBerserk compares
     * against it to catch the frame on which rage ends.
     */
    private static final Map<Integer, Boolean> LAST_BERSERK_STATE = new ConcurrentHashMap<>();

    /**
     * startTick and duration are in the units of ClientVisualClock.now; origin is a world position
     * taken from the payload, or Vec3.ZERO for effects that do not use one.
     */
    private record TimedVisual(double startTick, double duration, Vec3 origin) {
    }

    private ModifierAbilityRenderer() {
    }

    /**
     * Starts the one-shot visual named by the payload's effect code. The durations here are the
     * only timing inputs that progress and expire see.
     */
    public static void trigger(ModifierVisualPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no client world there is nothing to draw on, so the payload is dropped rather than
        // stored.
        if (minecraft.level == null) {
            return;
        }
        double now = ClientVisualClock.now();
        switch (payload.effect()) {
        case ModifierVisualPayload.VAMPIRIC_DRAIN ->
            VAMPIRIC_DRAINS.put(payload.entityId(),
                    new TimedVisual(now, 16.0, new Vec3(payload.x(), payload.y(), payload.z())));
        case ModifierVisualPayload.BERSERK_ACTIVATE -> {
            // Berserk needs no origin, so Vec3.ZERO fills the slot. Any running recovery is
            // dropped so it cannot carry into this activation.
            BERSERK_BREAKS.put(payload.entityId(), new TimedVisual(now, 20.0, Vec3.ZERO));
            BERSERK_RECOVERIES.remove(payload.entityId());
        }
        case ModifierVisualPayload.BLOATED_HIT ->
            BLOATED_HITS.put(payload.entityId(),
                    new TimedVisual(now, 14.0, new Vec3(payload.x(), payload.y(), payload.z())));
        case ModifierVisualPayload.POUNCER_WINDUP ->
            POUNCER_WINDUPS.put(payload.entityId(),
                    new TimedVisual(now, 12.0, new Vec3(payload.x(), payload.y(), payload.z())));
        // Removing the wind-up makes charge fall back to zero at once, so the claws snap out of
        // their crouched pose when the leap starts.
        case ModifierVisualPayload.POUNCER_LEAP -> {
            POUNCER_LEAPS.put(payload.entityId(),
                    new TimedVisual(now, 14.0, new Vec3(payload.x(), payload.y(), payload.z())));
            POUNCER_WINDUPS.remove(payload.entityId());
        }
        // Unknown effect codes are ignored.
        default -> {
        }
        }
    }

    /**
     * Runs on every level render stage but only acts on AFTER_ENTITIES, so the geometry is added
     * once per frame.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Needs both a client level and a player, because the distance filter measures from the
        // player.
        if (!(minecraft.level instanceof ClientLevel level) || minecraft.player == null) {
            return;
        }
        // Fraction of the way between the last two game ticks, used to interpolate entity position
        // and rotation so visuals move smoothly.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double now = ClientVisualClock.now();
        Vec3 camera = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        ItemRenderer itemRenderer = minecraft.getItemRenderer();
        boolean rendered = false;

        // Expiring before the loop also removes visuals for entities that are out of range this
        // frame, so the maps cannot fill up with them.
        expire(VAMPIRIC_DRAINS, now);
        expire(BERSERK_BREAKS, now);
        expire(BERSERK_RECOVERIES, now);
        expire(BLOATED_HITS, now);
        expire(POUNCER_WINDUPS, now);
        expire(POUNCER_LEAPS, now);

        // Only alive, not removed living entities within MAX_DISTANCE_SQR of the player are drawn.
        for (Entity candidate : level.entitiesForRendering()) {
            if (!(candidate instanceof LivingEntity entity) || !entity.isAlive() || entity.isRemoved()
                    || entity.distanceToSqr(minecraft.player) > MAX_DISTANCE_SQR) {
                continue;
            }
            int id = entity.getId();
            // A missing or blank flag string skips the entity before the four separate has
            // lookups.
            String flags = ClientModifierCache.get(id);
            if (flags == null || flags.isBlank()) {
                continue;
            }
            // The checks are independent, so an entity with several modifiers gets each visual
            // drawn on top of the others.
            if (ClientModifierCache.has(id, "Vampiric")) {
                renderVampiric(entity, partialTick, now, camera, poseStack, buffers, itemRenderer);
                rendered = true;
            }
            if (ClientModifierCache.has(id, "Berserk")) {
                renderBerserk(entity, partialTick, now, camera, poseStack, buffers, itemRenderer);
                rendered = true;
            }
            if (ClientModifierCache.has(id, "Bloated")) {
                renderBloated(entity, partialTick, now, camera, poseStack, buffers, itemRenderer);
                rendered = true;
            }
            if (ClientModifierCache.has(id, "Pouncer")) {
                renderPouncer(entity, partialTick, now, camera, poseStack, buffers, itemRenderer);
                rendered = true;
            }
        }

        // Flush the batched geometry only when something was drawn.
        if (rendered) {
            // endBatch draws and clears all pending render types at once; when nothing was added
            // this frame, the call is skipped.
            buffers.endBatch();
        }
    }

    /**
     * Draws camera-facing fangs on the side of the body nearest the camera. During a drain the
     * size swells by sin(progress·π)·22%: at progress 0.5 the pulse is 1 and the scale is 1.22
     * times the adaptive size, back to 1.0 at both ends.
     */
    private static void renderVampiric(LivingEntity entity, float partialTick, double now, Vec3 camera,
            PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer) {
        TimedVisual drain = VAMPIRIC_DRAINS.get(entity.getId());
        float drainPulse = drain == null ? 0.0f : Mth.sin(progress(drain, now) * Mth.PI);
        Vec3 fangs = surfacePoint(entity, partialTick, camera, 0.79f, 0.52f);
        float scale = adaptiveScale(entity, 0.45f, 1.20f) * (1.0f + drainPulse * 0.22f);
        // Idle breathing of ±4.5%; adding the entity id shifts the phase so neighbouring entities
        // do not pulse in step.
        float idlePulse = 1.0f + Mth.sin((float) now * 0.16f + entity.getId()) * 0.045f;

        // Drawn full bright at 88% alpha; the seed derived from the id keeps the item's render
        // variation stable per entity.
        renderBillboardItem(entity, new ItemStack(ModItems.VAMPIRIC_FANGS_VISUAL.get()), fangs,
                scale * idlePulse, scale * idlePulse, 0.88f, camera,
                poseStack, buffers, itemRenderer, LightTexture.FULL_BRIGHT, entity.getId() * 41);
        if (drain != null) {
            renderBloodDrain(entity, drain, now, fangs, camera, poseStack, buffers);
        }
    }

    /**
     * Draws three wavy red streams from the drain origin stored by trigger to the fang point.
     */
    private static void renderBloodDrain(LivingEntity entity, TimedVisual drain, double now, Vec3 fangs, Vec3 camera,
            PoseStack poseStack, MultiBufferSource.BufferSource buffers) {
        float progress = progress(drain, now);
        // Stays fully opaque until progress passes about 0.355, then fades linearly: at progress
        // 0.5 fade is 0.5·1.55 = 0.775, and at 1.0 it is 0.
        float fade = Mth.clamp((1.0f - progress) * 1.55f, 0.0f, 1.0f);
        Vec3 startWorld = drain.origin();
        Vec3 delta = fangs.subtract(startWorld);
        // When the fangs are within 0.1 block of the origin there is no room for a stream, so
        // nothing is drawn.
        if (delta.lengthSqr() < 0.01) {
            return;
        }
        poseStack.pushPose();
        // Moving the pose to the origin makes every stream point an offset from the origin,
        // matching delta.
        poseStack.translate(startWorld.x - camera.x, startWorld.y - camera.y, startWorld.z - camera.z);
        Matrix4f matrix = poseStack.last().pose();
        VertexConsumer consumer = buffers.getBuffer(RenderType.lightning());
        // Streams are spread 0.10 apart vertically at the start (side is -0.10, 0 and 0.10) and
        // pulled together as t grows.
        for (int stream = 0; stream < 3; stream++) {
            float side = (stream - 1) * 0.10f;
            Vector3f previous = new Vector3f(0.0f, side, -side * 0.55f);
            // At t = 1 the wave, the sin(t·π) arc and the side offset all reach zero, so every
            // stream ends exactly at the fang point.
            for (int segment = 1; segment <= 7; segment++) {
                float t = segment / 7.0f;
                float wave = Mth.sin(t * Mth.PI * 2.0f + stream * 2.1f + (float) now * 0.42f)
                        * (1.0f - t) * 0.14f;
                Vector3f next = new Vector3f(
                        (float) delta.x * t + wave,
                        (float) delta.y * t + Mth.sin(t * Mth.PI) * 0.22f + side * (1.0f - t),
                        (float) delta.z * t - wave * 0.65f);
                // Outer streams are pure red with a little blue; the middle one adds a trace of
                // green and is slightly thicker than the first.
                drawBeam(matrix, consumer, previous, next, 0.018f + stream * 0.003f,
                        0.92f, stream == 1 ? 0.04f : 0.0f, 0.055f, fade * 0.82f);
                previous = next;
            }
        }
        poseStack.popPose();
    }

    /**
     * Shows chain bands while Berserk is inactive and rage rifts while active, plus flying chain
     * fragments during the 20-unit break after activation.
     */
    private static void renderBerserk(LivingEntity entity, float partialTick, double now, Vec3 camera,
            PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer) {
        int id = entity.getId();
        boolean active = ClientModifierCache.has(id, "BerserkActive");
        // put returns the previous frame's flag, so a true-to-false change is seen exactly once
        // and starts a 22-unit recovery.
        Boolean previous = LAST_BERSERK_STATE.put(id, active);
        if (previous != null && previous && !active) {
            BERSERK_RECOVERIES.put(id, new TimedVisual(now, 22.0, Vec3.ZERO));
        }

        if (!active) {
            TimedVisual recovery = BERSERK_RECOVERIES.get(id);
            // Without a recovery entry the bands are at full size (1.0). During recovery
            // smoothStep grows them from 0, so the bands ease back in rather than popping.
            float recoveryProgress = recovery == null ? 1.0f : smoothStep(progress(recovery, now));
            renderChainBands(entity, partialTick, recoveryProgress, camera, poseStack, buffers, itemRenderer);
        } else {
            renderRageRifts(entity, partialTick, now, camera, poseStack, buffers);
        }

        // The break effect is keyed separately, so it plays over either state until it expires.
        TimedVisual breaking = BERSERK_BREAKS.get(id);
        if (breaking != null) {
            renderBrokenChains(entity, partialTick, breaking, now, camera, poseStack, buffers, itemRenderer);
        }
    }

    /**
     * Rings the body with two horizontal bands of chain links. For a 0.6 × 1.8 entity: linkScale
     * 0.313, bodyRadius max(0.348, 0.279) = 0.348, clearance clamps up to 0.08, radius 0.428.
     */
    private static void renderChainBands(LivingEntity entity, float partialTick, float recovery, Vec3 camera,
            PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer) {
        Vec3 position = entity.getPosition(partialTick);
        float width = Math.max(0.55f, entity.getBbWidth());
        float height = Math.max(0.90f, entity.getBbHeight());
        // Link size and orbit radius scale with the entity's bounding box.
        float linkScale = Mth.clamp(0.25f + width * 0.105f, 0.29f, 0.68f) * recovery;
        float bodyRadius = Math.max(width * 0.58f, height * 0.155f);
        float clearance = Mth.clamp(0.035f + linkScale * 0.22f + Math.max(0.0f, width - 1.0f) * 0.035f,
                0.08f, 0.24f);
        float radius = bodyRadius + clearance;
        // For radius 0.428, round(5.56) + 10 gives 16 links; larger bodies get more links, capped
        // at 28.
        int links = Mth.clamp(Math.round(radius * 13.0f) + 10, 12, 28);
        // Chains take the light at the entity's block, so they darken with their surroundings,
        // unlike the full-bright effects.
        int light = LevelRenderer.getLightColor(entity.level(), entity.blockPosition());
        ItemStack chain = new ItemStack(ModItems.BERSERK_CHAIN_LINK_VISUAL.get());
        for (int band = 0; band < 2; band++) {
            float y = height * (band == 0 ? 0.38f : 0.60f);
            for (int index = 0; index < links; index++) {
                // The upper band is rotated by 0.17 rad so its links sit between those of the
                // lower band.
                float angle = index * Mth.TWO_PI / links + band * 0.17f;
                Vec3 point = position.add(Mth.cos(angle) * radius, y, Mth.sin(angle) * radius);
                poseStack.pushPose();
                poseStack.translate(point.x - camera.x, point.y - camera.y, point.z - camera.z);
                // Each link is turned by its angle on the ring, so every link keeps the same
                // orientation relative to the circle as it goes round.
                poseStack.mulPose(Axis.YP.rotation(Mth.HALF_PI - angle));
                // Alternate the tilt of neighbouring links.
                poseStack.mulPose(Axis.ZP.rotationDegrees((index & 1) == 0 ? -15.0f : 75.0f));
                poseStack.scale(linkScale, linkScale, linkScale);
                // Alpha also scales with recovery, so regrowing links fade in while they grow; the
                // seed combines id, band and index so each link is seeded separately.
                renderItem(entity, chain, poseStack, alphaSource(buffers, 0.78f * recovery),
                        itemRenderer, light, entity.getId() * 97 + band * 23 + index);
                poseStack.popPose();
            }
        }
    }

    /**
     * Ten link fragments fly outward and upward from around the body, spinning and shrinking to
     * 76% as the break progresses, and fading once progress passes about 0.31.
     */
    private static void renderBrokenChains(LivingEntity entity, float partialTick, TimedVisual breaking, double now,
            Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer) {
        float progress = progress(breaking, now);
        float fade = Mth.clamp((1.0f - progress) * 1.45f, 0.0f, 1.0f);
        Vec3 position = entity.getPosition(partialTick);
        float width = Math.max(0.55f, entity.getBbWidth());
        float height = Math.max(0.90f, entity.getBbHeight());
        // The links start on the orbit and travel outward as the break progresses.
        float linkScale = Mth.clamp(0.30f + width * 0.12f, 0.34f, 0.78f) * (1.0f - progress * 0.24f);
        float bodyRadius = Math.max(width * 0.62f, height * 0.17f);
        float startClearance = Mth.clamp(0.055f + linkScale * 0.30f, 0.11f, 0.31f);
        ItemStack chain = new ItemStack(ModItems.BERSERK_CHAIN_LINK_VISUAL.get());
        for (int index = 0; index < 10; index++) {
            float angle = index * Mth.TWO_PI / 10.0f + entity.getId() * 0.31f;
            // For a 0.6-wide entity the first link (index 0) travels outward by 0.6·0.72 + 0.24 =
            // 0.672 over the whole break; index 1 and 2 go farther by 0.16·width per step.
            float radius = bodyRadius + startClearance
                    + progress * (width * (0.72f + (index % 3) * 0.16f) + 0.24f);
            // Starting heights step through 35% to 65% of the height, and the rise grows with
            // progress squared, so fragments lift slowly at first and faster later.
            double y = height * (0.35f + (index % 4) * 0.10f)
                    + progress * progress * (0.22f + (index % 2) * 0.18f);
            Vec3 point = position.add(Mth.cos(angle) * radius, y, Mth.sin(angle) * radius);
            poseStack.pushPose();
            poseStack.translate(point.x - camera.x, point.y - camera.y, point.z - camera.z);
            // Facing the camera first and then spinning about Z makes each fragment turn in the
            // screen plane, up to 260° over the break plus a per-index offset.
            poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
            poseStack.mulPose(Axis.ZP.rotationDegrees(progress * 260.0f + index * 37.0f));
            poseStack.scale(linkScale, linkScale, linkScale);
            renderItem(entity, chain, poseStack, alphaSource(buffers, fade), itemRenderer,
                    LightTexture.FULL_BRIGHT, entity.getId() * 101 + index);
            poseStack.popPose();
        }
    }

    /**
     * Draws seven two-part rifts on the body's surface, a red lower half and an orange upper half,
     * with a shared pulsing alpha.
     */
    private static void renderRageRifts(LivingEntity entity, float partialTick, double now, Vec3 camera,
            PoseStack poseStack, MultiBufferSource.BufferSource buffers) {
        Vec3 position = entity.getPosition(partialTick);
        float width = Math.max(0.55f, entity.getBbWidth());
        float height = Math.max(0.90f, entity.getBbHeight());
        // sin² keeps the pulse between 0.72 and 1.0, so the rifts never fade out completely.
        float pulse = 0.72f + 0.28f * Mth.sin((float) now * 0.52f) * Mth.sin((float) now * 0.52f);
        poseStack.pushPose();
        poseStack.translate(position.x - camera.x, position.y - camera.y, position.z - camera.z);
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(BERSERK_MATERIAL));
        for (int index = 0; index < 7; index++) {
            float angle = index * Mth.TWO_PI / 7.0f + entity.getId() * 0.43f;
            // Just over half the width, so the rifts sit slightly outside the body's side.
            float radius = width * 0.505f;
            // Bases are staggered at 12%, 25% and 38% of the height, repeating every three rifts;
            // each rift then rises half the height.
            float baseY = height * (0.12f + (index % 3) * 0.13f);
            Vector3f first = new Vector3f(Mth.cos(angle) * radius, baseY, Mth.sin(angle) * radius);
            Vector3f middle = new Vector3f(Mth.cos(angle + 0.10f) * radius, baseY + height * 0.25f,
                    Mth.sin(angle + 0.10f) * radius);
            Vector3f end = new Vector3f(Mth.cos(angle - 0.07f) * radius, baseY + height * 0.50f,
                    Mth.sin(angle - 0.07f) * radius);
            // Thickness follows the width but is clamped so small and huge mobs still get visible,
            // bounded rifts; the small angle changes give each rift a slight zigzag.
            drawTexturedBeam(pose, consumer, first, middle, Mth.clamp(width * 0.020f, 0.014f, 0.060f),
                    BERSERK_RED_U, BERSERK_RED_V, 0.76f * pulse);
            drawTexturedBeam(pose, consumer, middle, end, Mth.clamp(width * 0.014f, 0.010f, 0.045f),
                    BERSERK_ORANGE_U, BERSERK_ORANGE_V, 0.70f * pulse);
        }
        poseStack.popPose();
    }

    /**
     * Places four nodules around the body relative to its facing and joins them with veins. A
     * recent hit squashes the nodules in a damped wobble, and pressure veins spread from the
     * middle.
     */
    private static void renderBloated(LivingEntity entity, float partialTick, double now, Vec3 camera,
            PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer) {
        Vec3 position = entity.getPosition(partialTick);
        float width = Math.max(0.55f, entity.getBbWidth());
        float height = Math.max(0.90f, entity.getBbHeight());
        TimedVisual hit = BLOATED_HITS.get(entity.getId());
        // Damped oscillation that is zero at both ends of the hit. At progress 0.2, sin(0.5π) = 1
        // and deformation is 1·0.8·0.32 = 0.256.
        float deformation = hit == null ? 0.0f
                : Mth.sin(progress(hit, now) * Mth.PI * 2.5f) * (1.0f - progress(hit, now)) * 0.32f;
        // Body yaw is interpolated and converted to radians; (-sin, 0, cos) is the body's forward
        // direction and side is forward turned a quarter turn about Y.
        float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot) * Mth.DEG_TO_RAD;
        Vec3 forward = new Vec3(-Mth.sin(bodyYaw), 0.0, Mth.cos(bodyYaw));
        Vec3 side = new Vec3(-forward.z, 0.0, forward.x);
        float baseScale = Mth.clamp(0.24f + width * 0.10f, 0.29f, 0.72f);
        ItemStack nodule = new ItemStack(ModItems.BLOATED_LEADER_NODULE_VISUAL.get());
        Vec3[] nodes = new Vec3[4];
        // Indices 0 and 1 are the front pair, higher at 60% of the height; 2 and 3 are the back
        // pair at 35%. Even indices go to one side and odd to the other, so 0 and 2 share a side,
        // as do 1 and 3.
        for (int index = 0; index < nodes.length; index++) {
            float sideSign = ((index & 1) == 0) ? -1.0f : 1.0f;
            float frontSign = index < 2 ? 0.53f : -0.46f;
            Vec3 outward = forward.scale(frontSign).add(side.scale(sideSign * 0.64f)).normalize();
            float yFraction = index < 2 ? 0.60f : 0.35f;
            Vec3 point = position.add(forward.scale(width * frontSign))
                    .add(side.scale(width * 0.44f * sideSign))
                    .add(0.0, height * yFraction, 0.0);
            nodes[index] = point;
            float breathe = 1.0f + Mth.sin((float) now * 0.115f + index * 1.73f) * 0.075f;
            // Front nodules widen and back ones narrow on X, both flatten on Y: with deformation
            // 0.256, front X is about 1.20, back X about 0.88 and Y about 0.85.
            float pressureX = 1.0f + deformation * (index < 2 ? 0.78f : -0.46f);
            float pressureY = 1.0f - deformation * 0.58f;
            // Yaw taken from the horizontal outward direction, so each nodule is turned to match
            // where it sits on the body.
            float yaw = (float) Math.atan2(-outward.x, -outward.z);
            poseStack.pushPose();
            poseStack.translate(point.x - camera.x, point.y - camera.y, point.z - camera.z);
            poseStack.mulPose(Axis.YP.rotation(yaw));
            poseStack.mulPose(Axis.ZP.rotationDegrees(sideSign * (index < 2 ? 11.0f : -8.0f)));
            poseStack.scale(baseScale * breathe * pressureX, baseScale * breathe * pressureY, baseScale * breathe);
            // Uses block light at the entity and a fixed 72% alpha; the seed varies per nodule.
            itemRenderer.renderStatic(nodule, ItemDisplayContext.FIXED,
                    LevelRenderer.getLightColor(entity.level(), entity.blockPosition()), OverlayTexture.NO_OVERLAY,
                    poseStack, alphaSource(buffers, 0.72f), entity.level(), entity.getId() * 53 + index);
            poseStack.popPose();
        }

        // Textured veins connect each front nodule to the back nodule on the same side.
        poseStack.pushPose();
        poseStack.translate(position.x - camera.x, position.y - camera.y, position.z - camera.z);
        PoseStack.Pose veinPose = poseStack.last();
        VertexConsumer vein = buffers.getBuffer(RenderType.entityTranslucent(BLOATED_MATERIAL));
        int packedLight = LevelRenderer.getLightColor(entity.level(), entity.blockPosition());
        // The midpoint of each vein is pushed sideways in opposite directions for the two pairs
        // and lifted slightly, giving each vein a bend.
        for (int pair = 0; pair < 2; pair++) {
            // nodes hold world positions, so the entity position is subtracted to match the pose
            // translated to that position.
            Vector3f start = vec(nodes[pair].subtract(position));
            Vector3f end = vec(nodes[pair + 2].subtract(position));
            float bendSign = pair == 0 ? -1.0f : 1.0f;
            Vector3f middle = new Vector3f(
                    (start.x + end.x) * 0.5f + (float) side.x * width * 0.08f * bendSign,
                    (start.y + end.y) * 0.5f + height * 0.035f,
                    (start.z + end.z) * 0.5f + (float) side.z * width * 0.08f * bendSign);
            float veinWidth = Mth.clamp(width * 0.013f, 0.009f, 0.036f);
            drawOrganicBeam(veinPose, vein, start, middle, veinWidth, BLOATED_GREEN_U,
                    BLOATED_GREEN_V, 0.62f, packedLight);
            // The back half is thinner and fainter and uses the gold cell, so each vein shifts
            // from green to gold along its length.
            drawOrganicBeam(veinPose, vein, middle, end, veinWidth * 0.82f, BLOATED_GOLD_U,
                    BLOATED_GOLD_V, 0.38f, packedLight);
        }
        poseStack.popPose();

        if (hit != null) {
            renderBloatedPressure(entity, partialTick, hit, now, camera, poseStack, buffers);
        }
    }

    /**
     * Eight veins spread from a ring around the middle of the body out to a widening radius,
     * dipping downward as the hit progresses and fading once progress passes about 0.23.
     */
    private static void renderBloatedPressure(LivingEntity entity, float partialTick, TimedVisual hit, double now,
            Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers) {
        float progress = progress(hit, now);
        float fade = Mth.clamp((1.0f - progress) * 1.30f, 0.0f, 1.0f);
        Vec3 position = entity.getPosition(partialTick);
        float width = Math.max(0.55f, entity.getBbWidth());
        float height = Math.max(0.90f, entity.getBbHeight());
        // The outer radius grows from 0.46 to 0.84 of the width over the hit.
        float radius = width * (0.46f + progress * 0.38f);

        // Translucent veins spread outward from the body's middle as the hit progresses.
        poseStack.pushPose();
        poseStack.translate(position.x - camera.x, position.y - camera.y + height * 0.50f,
                position.z - camera.z);
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(BLOATED_MATERIAL));
        int packedLight = LevelRenderer.getLightColor(entity.level(), entity.blockPosition());
        for (int index = 0; index < 8; index++) {
            float angle = index * Mth.TWO_PI / 8.0f + entity.getId() * 0.17f;
            Vector3f start = new Vector3f(Mth.cos(angle) * width * 0.34f,
                    Mth.sin(angle * 2.0f) * height * 0.035f, Mth.sin(angle) * width * 0.34f);
            Vector3f middle = new Vector3f(Mth.cos(angle + 0.16f) * radius * 0.72f,
                    -height * (0.02f + progress * 0.06f) + Mth.sin(index * 2.1f) * height * 0.025f,
                    Mth.sin(angle + 0.16f) * radius * 0.72f);
            Vector3f end = new Vector3f(Mth.cos(angle - 0.08f) * radius,
                    -height * (0.08f + progress * 0.09f), Mth.sin(angle - 0.08f) * radius);
            float thickness = Mth.clamp(width * 0.014f, 0.010f, 0.040f);
            drawOrganicBeam(pose, consumer, start, middle, thickness, BLOATED_GREEN_U,
                    BLOATED_GREEN_V, fade * 0.70f, packedLight);
            // Veins 0, 3 and 6 end in the gold cell; the rest stay green.
            drawOrganicBeam(pose, consumer, middle, end, thickness * 0.72f,
                    index % 3 == 0 ? BLOATED_GOLD_U : BLOATED_GREEN_U,
                    index % 3 == 0 ? BLOATED_GOLD_V : BLOATED_GREEN_V, fade * 0.58f, packedLight);
        }
        poseStack.popPose();
    }

    /**
     * Same crossed-quad construction as drawBeam, but textured, tinted and lit by the given packed
     * light; beams below the thickness or alpha thresholds are skipped.
     */
    private static void drawOrganicBeam(PoseStack.Pose pose, VertexConsumer consumer, Vector3f start, Vector3f end,
            float thickness, float u, float v, float alpha, int packedLight) {
        if (thickness <= 0.001f || alpha <= 0.001f) {
            return;
        }
        Vector3f direction = new Vector3f(end).sub(start);
        Vector3f sideA = new Vector3f(direction).cross(0.0f, 1.0f, 0.0f);
        // A vertical segment is parallel to up, so the cross product is near zero and the X axis
        // stands in as the first side.
        if (sideA.lengthSquared() < 0.0001f) {
            sideA.set(1.0f, 0.0f, 0.0f);
        }
        sideA.normalize().mul(thickness);
        Vector3f sideB = new Vector3f(direction).cross(sideA).normalize().mul(thickness);
        drawOrganicQuad(pose, consumer, start, end, sideA, u, v, alpha, packedLight);
        drawOrganicQuad(pose, consumer, start, end, sideB, u, v, alpha, packedLight);
    }

    /**
     * Vertices go start+side, start−side, end−side, end+side, giving one flat quad along the
     * segment.
     */
    private static void drawOrganicQuad(PoseStack.Pose pose, VertexConsumer consumer, Vector3f start, Vector3f end,
            Vector3f side, float u, float v, float alpha, int packedLight) {
        organicVertex(pose, consumer, new Vector3f(start).add(side), u, v, alpha, packedLight);
        organicVertex(pose, consumer, new Vector3f(start).sub(side), u, v, alpha, packedLight);
        organicVertex(pose, consumer, new Vector3f(end).sub(side), u, v, alpha, packedLight);
        organicVertex(pose, consumer, new Vector3f(end).add(side), u, v, alpha, packedLight);
    }

    /**
     * A fixed pale green tint multiplies the sampled texel; alpha is turned into a 0 to 255 byte
     * and clamped.
     */
    private static void organicVertex(PoseStack.Pose pose, VertexConsumer consumer, Vector3f point, float u, float v,
            float alpha, int packedLight) {
        consumer.addVertex(pose, point.x, point.y, point.z)
                .setColor(214, 238, 188, Mth.clamp(Math.round(alpha * 255.0f), 0, 255))
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(pose, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Draws the two ground claws every frame and adds leap trails while a leap visual is live.
     */
    private static void renderPouncer(LivingEntity entity, float partialTick, double now, Vec3 camera,
            PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer) {
        int id = entity.getId();
        Vec3 position = entity.getPosition(partialTick);
        TimedVisual windup = POUNCER_WINDUPS.get(id);
        // Claw crouch eases from 0 to 1 over the wind-up and stays at 1 until the wind-up expires
        // or a leap removes it.
        float charge = windup == null ? 0.0f : smoothStep(progress(windup, now));
        // Uses the interpolated head yaw, not the body yaw, so the claws follow where the entity
        // is looking.
        float lookYaw = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot()) * Mth.DEG_TO_RAD;
        Vec3 direction = new Vec3(-Mth.sin(lookYaw), 0.0, Mth.cos(lookYaw));
        if (direction.lengthSqr() < 0.0001) {
            direction = new Vec3(0.0, 0.0, 1.0);
        }
        direction = direction.normalize();

        renderGroundClaws(entity, position, direction, charge, camera, poseStack, buffers, itemRenderer);

        TimedVisual leap = POUNCER_LEAPS.get(id);
        if (leap != null) {
            renderPounceTrails(entity, partialTick, leap, now, camera, poseStack, buffers);
        }
    }

    /**
     * Places two flat claws at the feet, either side of the facing direction. For a 0.6-wide
     * entity the scale is clamp(0.476, 0.46, 0.94) = 0.476 and each claw sits 0.204 to the side.
     */
    private static void renderGroundClaws(LivingEntity entity, Vec3 position, Vec3 direction, float charge,
            Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer) {
        float width = Math.max(0.55f, entity.getBbWidth());
        Vec3 side = new Vec3(-direction.z, 0.0, direction.x);
        float scale = Mth.clamp(0.38f + width * 0.16f, 0.46f, 0.94f);
        float yaw = (float) Math.atan2(direction.x, direction.z);
        ItemStack claw = new ItemStack(ModItems.POUNCER_CLAW_VISUAL.get());
        for (int index = 0; index < 2; index++) {
            double sideAmount = (index == 0 ? -1.0 : 1.0) * width * 0.34;
            // At rest the claws sit 0.18·width ahead; at full charge they pull back to 0.02·width,
            // just 0.035 above the feet.
            Vec3 point = position.add(direction.scale(width * (0.18f - charge * 0.16f)))
                    .add(side.scale(sideAmount))
                    .add(0.0, 0.035, 0.0);
            poseStack.pushPose();
            poseStack.translate(point.x - camera.x, point.y - camera.y, point.z - camera.z);
            poseStack.mulPose(Axis.YP.rotation(yaw));
            // Turned to face the direction and then tipped 90° about X so the claw lies flat, with
            // a ±7° splay between the two.
            poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(index == 0 ? -7.0f : 7.0f));
            // At full charge a claw is 28% wider and 48% of its height, so it reads as a crouch.
            poseStack.scale(scale * (1.0f + charge * 0.28f), scale * (1.0f - charge * 0.52f), scale);
            renderItem(entity, claw, poseStack, alphaSource(buffers, 0.78f), itemRenderer, LightTexture.FULL_BRIGHT,
                    entity.getId() * 67 + index);
            poseStack.popPose();
        }
    }

    /**
     * Draws two arcing trails, one cyan-blue and one orange, from the stored leap origin to the
     * entity's current position, fading after progress passes about 0.31.
     */
    private static void renderPounceTrails(LivingEntity entity, float partialTick, TimedVisual leap, double now,
            Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers) {
        float progress = progress(leap, now);
        float fade = Mth.clamp((1.0f - progress) * 1.45f, 0.0f, 1.0f);
        // The current end is raised to 30% of the height and the origin to 18%, so the trails
        // climb slightly between them.
        Vec3 current = entity.getPosition(partialTick).add(0.0, entity.getBbHeight() * 0.30, 0.0);
        Vec3 origin = leap.origin().add(0.0, entity.getBbHeight() * 0.18, 0.0);
        Vec3 movement = current.subtract(origin);
        // If the entity has moved less than about 0.12 blocks from the origin the trails would
        // collapse, so nothing is drawn.
        if (movement.lengthSqr() < 0.015) {
            return;
        }
        // A purely vertical leap has no horizontal direction, so +Z stands in to give a side
        // vector.
        Vec3 horizontal = movement.multiply(1.0, 0.0, 1.0);
        if (horizontal.lengthSqr() < 0.0001) {
            horizontal = new Vec3(0.0, 0.0, 1.0);
        }
        // Trails are spread sideways by at least 0.18 or 28% of the width.
        Vec3 side = new Vec3(-horizontal.z, 0.0, horizontal.x).normalize()
                .scale(Math.max(0.18, entity.getBbWidth() * 0.28));

        poseStack.pushPose();
        poseStack.translate(origin.x - camera.x, origin.y - camera.y, origin.z - camera.z);
        Matrix4f matrix = poseStack.last().pose();
        VertexConsumer consumer = buffers.getBuffer(RenderType.lightning());
        for (int trail = 0; trail < 2; trail++) {
            Vec3 lateral = side.scale(trail == 0 ? -1.0 : 1.0);
            // Each trail starts offset to its side of the origin; the offset shrinks to 65% by the
            // end, so the trails converge a little.
            Vector3f previous = new Vector3f((float) lateral.x, 0.0f, (float) lateral.z);
            for (int segment = 1; segment <= 6; segment++) {
                float t = segment / 6.0f;
                // Arc height peaks halfway along at the larger of 0.18 or 16% of the entity
                // height, and is zero at both ends.
                float arc = Mth.sin(t * Mth.PI) * Math.max(0.18f, entity.getBbHeight() * 0.16f);
                Vector3f next = new Vector3f(
                        (float) (movement.x * t + lateral.x * (1.0f - t * 0.35f)),
                        (float) movement.y * t + arc,
                        (float) (movement.z * t + lateral.z * (1.0f - t * 0.35f)));
                // Trail 0 is (0.05, 0.88, 1.0) and trail 1 is (1.0, 0.62, 0.05) in RGB, with trail
                // 0 slightly more opaque.
                drawBeam(matrix, consumer, previous, next,
                        Mth.clamp(entity.getBbWidth() * 0.025f, 0.018f, 0.065f),
                        trail == 0 ? 0.05f : 1.0f, trail == 0 ? 0.88f : 0.62f, trail == 0 ? 1.0f : 0.05f,
                        fade * (trail == 0 ? 0.78f : 0.64f));
                previous = next;
            }
        }
        poseStack.popPose();
    }

    /**
     * Returns a point at the given fraction of the entity's height, pushed horizontally toward the
     * camera by width·radiusFraction + 0.03, so the point lies on the near side of the body.
     */
    private static Vec3 surfacePoint(LivingEntity entity, float partialTick, Vec3 camera, float yFraction,
            float radiusFraction) {
        Vec3 position = entity.getPosition(partialTick);
        double width = Math.max(0.55, entity.getBbWidth());
        double height = Math.max(0.90, entity.getBbHeight());
        Vec3 point = position.add(0.0, height * yFraction, 0.0);
        Vec3 towardCamera = new Vec3(camera.x - point.x, 0.0, camera.z - point.z);
        // With the camera almost straight above or below the point there is no horizontal
        // direction, so the point stays on the entity's axis.
        if (towardCamera.lengthSqr() > 0.0001) {
            point = point.add(towardCamera.normalize().scale(width * radiusFraction + 0.03));
        }
        return point;
    }

    private static Vector3f vec(Vec3 value) {
        return new Vector3f((float) value.x, (float) value.y, (float) value.z);
    }

    /**
     * Grows the scale once the larger of width or a third of the height passes 0.70. A 0.6 × 1.8
     * entity has span 0.612, no excess, and gets the minimum; a 1.4 × 1.4 entity has excess 0.7
     * and gets 0.45 + 0.238 + 0.034 ≈ 0.72 for the fang range.
     */
    private static float adaptiveScale(LivingEntity entity, float minimum, float maximum) {
        float width = Math.max(0.55f, entity.getBbWidth());
        float height = Math.max(0.90f, entity.getBbHeight());
        float span = Math.max(width, height * 0.34f);
        float excess = Math.max(0.0f, span - 0.70f);
        return Mth.clamp(minimum + excess * 0.34f + excess * excess * 0.07f, minimum, maximum);
    }

    /**
     * Draws an item at a world point turned to face the camera, with alpha scaled through
     * alphaSource.
     */
    private static void renderBillboardItem(LivingEntity entity, ItemStack stack, Vec3 point,
            float scaleX, float scaleY, float alpha, Vec3 camera, PoseStack poseStack,
            MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer, int light, int seed) {
        poseStack.pushPose();
        poseStack.translate(point.x - camera.x, point.y - camera.y, point.z - camera.z);
        poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        // Depth uses the mean of the two face scales so the item keeps a sensible thickness.
        poseStack.scale(scaleX, scaleY, (scaleX + scaleY) * 0.5f);
        renderItem(entity, stack, poseStack, alphaSource(buffers, alpha), itemRenderer, light, seed);
        poseStack.popPose();
    }

    /**
     * FIXED display context with no overlay; the seed is passed through to the item renderer.
     */
    private static void renderItem(LivingEntity entity, ItemStack stack, PoseStack poseStack,
            MultiBufferSource buffers, ItemRenderer itemRenderer, int light, int seed) {
        itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY,
                poseStack, buffers, entity.level(), seed);
    }

    /**
     * Wraps every buffer the item renderer asks for, whatever its render type, so all of its
     * vertices get alpha scaled by the same factor.
     */
    private static MultiBufferSource alphaSource(MultiBufferSource.BufferSource buffers, float alpha) {
        return renderType -> new AlphaVertexConsumer(buffers.getBuffer(renderType), alpha);
    }

    /**
     * Builds a beam from two quads that cross along the segment, so it still has visible width
     * when seen end-on from the side. Beams with thickness or alpha at or below 0.001 are skipped.
     */
    private static void drawBeam(Matrix4f matrix, VertexConsumer consumer, Vector3f start, Vector3f end,
            float thickness, float red, float green, float blue, float alpha) {
        if (thickness <= 0.001f || alpha <= 0.001f) {
            return;
        }
        Vector3f direction = new Vector3f(end).sub(start);
        // The first side is perpendicular to both the beam and world up, so for non-vertical beams
        // that quad stands vertically.
        Vector3f sideA = new Vector3f(direction).cross(0.0f, 1.0f, 0.0f);
        if (sideA.lengthSquared() < 0.0001f) {
            sideA.set(1.0f, 0.0f, 0.0f);
        }
        sideA.normalize().mul(thickness);
        // The second side is perpendicular to both the beam and the first side, completing the
        // cross; both sides are scaled to the half-thickness.
        Vector3f sideB = new Vector3f(direction).cross(sideA).normalize().mul(thickness);
        drawBeamQuad(matrix, consumer, start, end, sideA, red, green, blue, alpha);
        drawBeamQuad(matrix, consumer, start, end, sideB, red, green, blue, alpha);
    }

    /**
     * Same crossed quads as drawBeam, but textured and written through a pose, with full-bright
     * light.
     */
    private static void drawTexturedBeam(PoseStack.Pose pose, VertexConsumer consumer, Vector3f start, Vector3f end,
            float thickness, float u, float v, float alpha) {
        if (thickness <= 0.001f || alpha <= 0.001f) {
            return;
        }
        Vector3f direction = new Vector3f(end).sub(start);
        Vector3f sideA = new Vector3f(direction).cross(0.0f, 1.0f, 0.0f);
        if (sideA.lengthSquared() < 0.0001f) {
            sideA.set(1.0f, 0.0f, 0.0f);
        }
        sideA.normalize().mul(thickness);
        Vector3f sideB = new Vector3f(direction).cross(sideA).normalize().mul(thickness);
        drawTexturedBeamQuad(pose, consumer, start, end, sideA, u, v, alpha);
        drawTexturedBeamQuad(pose, consumer, start, end, sideB, u, v, alpha);
    }

    private static void drawTexturedBeamQuad(PoseStack.Pose pose, VertexConsumer consumer, Vector3f start, Vector3f end,
            Vector3f side, float u, float v, float alpha) {
        texturedBeamVertex(pose, consumer, new Vector3f(start).add(side), u, v, alpha);
        texturedBeamVertex(pose, consumer, new Vector3f(start).sub(side), u, v, alpha);
        texturedBeamVertex(pose, consumer, new Vector3f(end).sub(side), u, v, alpha);
        texturedBeamVertex(pose, consumer, new Vector3f(end).add(side), u, v, alpha);
    }

    /**
     * White vertex colour leaves the sampled texel unchanged; light is full bright, so rifts glow
     * regardless of surroundings.
     */
    private static void texturedBeamVertex(PoseStack.Pose pose, VertexConsumer consumer, Vector3f point, float u,
            float v, float alpha) {
        consumer.addVertex(pose, point.x, point.y, point.z)
                .setColor(255, 255, 255, Mth.clamp(Math.round(alpha * 255.0f), 0, 255))
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0.0f, 1.0f, 0.0f);
    }

    /**
     * Corner order matches drawOrganicQuad and drawTexturedBeamQuad.
     */
    private static void drawBeamQuad(Matrix4f matrix, VertexConsumer consumer, Vector3f start, Vector3f end,
            Vector3f side, float red, float green, float blue, float alpha) {
        beamVertex(matrix, consumer, new Vector3f(start).add(side), red, green, blue, alpha);
        beamVertex(matrix, consumer, new Vector3f(start).sub(side), red, green, blue, alpha);
        beamVertex(matrix, consumer, new Vector3f(end).sub(side), red, green, blue, alpha);
        beamVertex(matrix, consumer, new Vector3f(end).add(side), red, green, blue, alpha);
    }

    /**
     * Only position and colour are written, which is all the lightning render type's vertex format
     * holds.
     */
    private static void beamVertex(Matrix4f matrix, VertexConsumer consumer, Vector3f point, float red, float green,
            float blue, float alpha) {
        consumer.addVertex(matrix, point.x, point.y, point.z).setColor(red, green, blue, alpha);
    }

    /**
     * Elapsed fraction clamped to 0 to 1. A drain started at 100 with duration 16 gives 0.5 at now
     * = 108, and stays 1.0 once now reaches 116.
     */
    private static float progress(TimedVisual visual, double now) {
        return Mth.clamp((float) ((now - visual.startTick()) / visual.duration()), 0.0f, 1.0f);
    }

    /**
     * Cubic ease 3v² − 2v³, flat at both ends: 0.25 maps to 0.156 and 0.5 stays 0.5.
     */
    private static float smoothStep(float value) {
        return value * value * (3.0f - 2.0f * value);
    }

    /**
     * An entry stays one unit past its duration before removal, so its final frame at progress 1
     * is still drawn. A 16-unit visual started at 100 is removed once now exceeds 117.
     */
    private static void expire(Map<Integer, TimedVisual> visuals, double now) {
        visuals.entrySet().removeIf(entry -> now - entry.getValue().startTick() > entry.getValue().duration() + 1.0);
    }

    /**
     * Removes every stored state for one entity id, so a later entity reusing the id starts
     * without leftover visuals.
     */
    private static void clear(int id) {
        VAMPIRIC_DRAINS.remove(id);
        BERSERK_BREAKS.remove(id);
        BERSERK_RECOVERIES.remove(id);
        BLOATED_HITS.remove(id);
        POUNCER_WINDUPS.remove(id);
        POUNCER_LEAPS.remove(id);
        LAST_BERSERK_STATE.remove(id);
    }

    /**
     * Only client-side levels are cleared; server removals of the same entity leave this state
     * alone.
     */
    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            clear(event.getEntity().getId());
        }
    }

    /**
     * Empties every map on disconnect so ids from the old session do not carry visuals into the
     * next one.
     */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        VAMPIRIC_DRAINS.clear();
        BERSERK_BREAKS.clear();
        BERSERK_RECOVERIES.clear();
        BLOATED_HITS.clear();
        POUNCER_WINDUPS.clear();
        POUNCER_LEAPS.clear();
        LAST_BERSERK_STATE.clear();
    }

    /**
     * Forwards every vertex attribute to the wrapped consumer unchanged except alpha, which is
     * multiplied by alphaMultiplier.
     */
    private static final class AlphaVertexConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        private final float alphaMultiplier;

        private AlphaVertexConsumer(VertexConsumer delegate, float alphaMultiplier) {
            this.delegate = delegate;
            this.alphaMultiplier = alphaMultiplier;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            delegate.addVertex(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // Alpha is scaled and clamped to a byte: alpha 255 with multiplier 0.78 becomes
            // round(198.9) = 199.
            delegate.setColor(red, green, blue, Mth.clamp(Math.round(alpha * alphaMultiplier), 0, 255));
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            delegate.setUv(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            delegate.setUv1(u, v);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            delegate.setUv2(u, v);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float normalX, float normalY, float normalZ) {
            delegate.setNormal(normalX, normalY, normalZ);
            return this;
        }
    }
}

/*
 * Draws client-side world overlays for mobs that carry modifier flags: thorn spikes, floating
 * cores, crack and burst beams, and translucent afterimages. Network payloads arrive through
 * trigger, either directly or drained from the ClientModifierCache queue at the start of each
 * render pass. Trigger stores a timestamped TimedVisual per entity id, or hands the payload to one
 * of the sibling renderers. Each frame, render expires old triggers and then draws every nearby
 * living entity from its cached flags plus any live trigger. Entity-leave and logout events drop
 * stored triggers, so stale ids do not keep drawing.
 */
package com.dorlefen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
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
 * All handlers are static, so the annotation registers them on the client event bus, and the four
 * trigger maps persist across frames for the client session.
 */
@EventBusSubscriber(modid = "dorlefen", value = Dist.CLIENT)
public final class ModifierSignatureRenderer {
    /**
     * Texture sampled by the spike quads, which map the base edge to v=1 and the tip to v=0.
     */
    private static final ResourceLocation THORN_TEXTURE = ResourceLocation.fromNamespaceAndPath("dorlefen", "textures/effect/thorn_spike.png");
    /**
     * Squared so it can be compared with distanceToSqr without a square root; 48 blocks from the
     * local player, not from the camera.
     */
    private static final double MAX_DISTANCE_SQR = 48.0 * 48.0;
    /**
     * Keyed by entity id, each map holds at most one visual per entity, and a newer trigger for
     * the same id overwrites the older one through put.
     */
    private static final Map<Integer, TimedVisual> THORN_TRIGGERS = new ConcurrentHashMap<>();
    private static final Map<Integer, TimedVisual> SECOND_LIFE_TRIGGERS = new ConcurrentHashMap<>();
    private static final Map<Integer, TimedVisual> EXPLOSIVE_TRIGGERS = new ConcurrentHashMap<>();
    private static final Map<Integer, TimedVisual> DODGE_TRIGGERS = new ConcurrentHashMap<>();

    private ModifierSignatureRenderer() {
    }

    /**
     * Payloads arriving with no level loaded are dropped rather than queued. Durations are in
     * ClientVisualClock units: thorns 15, second-life break 20, dodge 12; effects not matched by
     * any case are ignored.
     */
    public static void trigger(ModifierVisualPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }
        // Every visual is stamped with this start time; age and progress later measure from it.
        double now = ClientVisualClock.now();
        // The payload position is kept as the visual's origin; only the dodge echoes read it back.
        Vec3 origin = new Vec3(payload.x(), payload.y(), payload.z());
        switch (payload.effect()) {
            case ModifierVisualPayload.THORNS_RETALIATE -> THORN_TRIGGERS.put(payload.entityId(), new TimedVisual(now, 15.0D, origin));
            case ModifierVisualPayload.SECOND_LIFE_BREAK -> SECOND_LIFE_TRIGGERS.put(payload.entityId(), new TimedVisual(now, 20.0D, origin));
            // For the explosive effect the x component carries the fuse length in ticks.
            case ModifierVisualPayload.EXPLOSIVE_PRIME -> EXPLOSIVE_TRIGGERS.put(payload.entityId(), new TimedVisual(now, Mth.clamp(payload.x(), 4.0D, 80.0D), Vec3.ZERO));
            case ModifierVisualPayload.ELUSIVE_DODGE -> DODGE_TRIGGERS.put(payload.entityId(), new TimedVisual(now, 12.0D, origin));
            // These effects are fully owned by other renderers; nothing is stored here for them.
            case ModifierVisualPayload.VAMPIRIC_DRAIN, ModifierVisualPayload.BERSERK_ACTIVATE, ModifierVisualPayload.BLOATED_HIT,
                    ModifierVisualPayload.POUNCER_WINDUP, ModifierVisualPayload.POUNCER_LEAP -> ModifierAbilityRenderer.trigger(payload);
            case ModifierVisualPayload.ELITE_HIT, ModifierVisualPayload.GOLDEN_SHATTER, ModifierVisualPayload.CURSED_CAST,
                    ModifierVisualPayload.CURSED_END, ModifierVisualPayload.CURSED_HIT, ModifierVisualPayload.LEADER_LINK -> ModifierRoyalRenderer.trigger(payload);
            case ModifierVisualPayload.BLOATED_LEADER_GROWTH, ModifierVisualPayload.MONSTER_WINDUP,
                    ModifierVisualPayload.MONSTER_BITE -> ModifierMutationRenderer.trigger(payload);
            default -> {
            }
        }
    }

    /**
     * Runs once per level render stage but does work only at AFTER_ENTITIES, so the overlays draw
     * over entities already in the frame.
     */
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (!(minecraft.level instanceof ClientLevel level) || minecraft.player == null) {
            return;
        }

        // Interpolation fraction between ticks, used to place moving entities smoothly between
        // updates.
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double now = ClientVisualClock.now();
        ModifierVisualPayload queued;
        // Draining the queue before expiry means a payload received since the last frame is stored
        // and drawn in this same frame.
        while ((queued = ClientModifierCache.pollVisual()) != null) {
            trigger(queued);
        }

        Vec3 camera = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        ItemRenderer itemRenderer = minecraft.getItemRenderer();
        boolean renderedAnything = false;

        // Expiring before the entity loop keeps finished visuals from being drawn even once more.
        expire(THORN_TRIGGERS, now);
        expire(SECOND_LIFE_TRIGGERS, now);
        expire(EXPLOSIVE_TRIGGERS, now);
        expire(DODGE_TRIGGERS, now);

        for (Entity candidate : level.entitiesForRendering()) {
            // Only living, not-removed entities within MAX_DISTANCE_SQR of the player are
            // considered; everything else is skipped before any cache lookup.
            if (!(candidate instanceof LivingEntity entity) || entity.isRemoved() || entity.distanceToSqr(minecraft.player) > MAX_DISTANCE_SQR) {
                continue;
            }
            int entityId = entity.getId();
            String flags = ClientModifierCache.get(entityId);
            // An entity with no flags has nothing to draw, even if a trigger for it is still
            // stored.
            if (flags == null || flags.isBlank()) {
                continue;
            }

            // Thorns draw whenever the flag is set; without a live trigger the spikes stay at
            // their short resting length.
            if (ClientModifierCache.has(entityId, "Thorns")) {
                renderThorns(entity, partialTick, now, camera, poseStack, buffers);
                renderedAnything = true;
            }

            // The intact core shows only until SecondLifeUsed is set; the break burst below is
            // driven by the trigger instead, so it can play after the flag flips.
            if (ClientModifierCache.has(entityId, "SecondLife") && !ClientModifierCache.has(entityId, "SecondLifeUsed")) {
                renderCore(entity, partialTick, camera, poseStack, buffers, itemRenderer, new ItemStack(ModItems.SECOND_LIFE_CORE_VISUAL.get()), true, false, 0.0F);
                renderedAnything = true;
            }

            TimedVisual secondLife = SECOND_LIFE_TRIGGERS.get(entityId);
            if (secondLife != null) {
                renderSecondLifeBreak(entity, partialTick, age(secondLife, now), camera, poseStack, buffers);
                renderedAnything = true;
            }

            // The fuse progress comes from the stored trigger, while the primed look comes from
            // the cache flag, so a primed entity with no trigger pulses fast but has zero
            // progress.
            if (ClientModifierCache.has(entityId, "Explosive")) {
                TimedVisual primed = EXPLOSIVE_TRIGGERS.get(entityId);
                boolean primedFlag = ClientModifierCache.has(entityId, "ExplosivePrimed");
                float fuseProgress = primed == null ? 0.0F : progress(primed, now);
                renderCore(entity, partialTick, camera, poseStack, buffers, itemRenderer, new ItemStack(ModItems.EXPLOSIVE_CORE_VISUAL.get()), false, primedFlag, fuseProgress);
                renderExplosiveCracks(entity, partialTick, camera, poseStack, buffers, primedFlag, fuseProgress);
                renderedAnything = true;
            }

            // Dead entities get no afterimages even while a dodge trigger is still live.
            if (ClientModifierCache.has(entityId, "Elusive") && entity.isAlive()) {
                renderElusiveAfterimages(minecraft, entity, partialTick, now, camera, poseStack, buffers);
                renderedAnything = true;
            }
        }

        // Flushes the shared buffer source so the queued geometry is drawn at this stage; skipped
        // when nothing was drawn.
        if (renderedAnything) {
            buffers.endBatch();
        }
    }

    /**
     * Draws the item model as a camera-facing sprite at the placement from signaturePlacement,
     * pulsing in size. Example, primed at fuseProgress 0.5: pulse speed 0.7 + 0.675 = 1.375,
     * amplitude 0.12, and base scale grown by 1 + 0.5 * 0.24 = 1.12.
     */
    private static void renderCore(LivingEntity entity, float partialTick, Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer, ItemStack stack, boolean secondLife, boolean primed, float fuseProgress) {
        CorePlacement placement = signaturePlacement(entity, partialTick, camera, secondLife);
        float age = entity.tickCount + partialTick;
        float pulseSpeed = secondLife ? 0.28F : (primed ? 0.7F + fuseProgress * 1.35F : 0.16F);
        // Entity tickCount drives the pulse, so each entity pulses on its own timeline and the
        // phase does not reset when a trigger arrives.
        float pulse = 1.0F + Mth.sin(age * pulseSpeed) * (secondLife ? 0.075F : (primed ? 0.12F : 0.045F));
        float baseScale = placement.scale();
        if (!secondLife && primed) {
            baseScale *= 1.0F + fuseProgress * 0.24F;
        }
        float alpha = secondLife ? 0.88F : (primed ? 0.96F : 0.72F);
        // Wraps every buffer the item renderer asks for, so each vertex color gets the alpha
        // multiplier while RGB stays at 1.0.
        MultiBufferSource transparent = renderType -> new TintAlphaVertexConsumer(buffers.getBuffer(renderType), alpha, 1.0F, 1.0F, 1.0F);

        poseStack.pushPose();
        poseStack.translate(placement.center().x - camera.x, placement.center().y - camera.y, placement.center().z - camera.z);
        // Applying the dispatcher's camera orientation makes the flat FIXED item face the viewer
        // from any angle.
        poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        poseStack.scale(baseScale * pulse, baseScale * pulse, baseScale * pulse);
        // Full-bright light keeps the core at constant brightness regardless of the surrounding
        // light level.
        itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, poseStack, transparent, entity.level(), entity.getId());
        poseStack.popPose();
    }

    /**
     * Puts the core at chest height on the side of the body facing the camera and sizes it to the
     * body. Example with a 0.6 by 1.95 box: aspect 3.25, chestFraction 0.6168, bodySpan 0.741,
     * excess 0.041, scale about 0.519, pushed 0.3 + 0.057 = 0.357 toward the camera.
     */
    private static CorePlacement corePlacement(LivingEntity entity, float partialTick, Vec3 camera) {
        Vec3 position = entity.getPosition(partialTick);
        // Minimum width and height keep tiny mobs from giving a zero aspect ratio or a core buried
        // inside the hitbox.
        double width = Math.max(0.55D, entity.getBbWidth());
        double height = Math.max(0.9D, entity.getBbHeight());
        float aspect = (float) (height / width);
        // Chest height rises gradually with the body's aspect ratio, within a narrow range.
        float chestFraction = Mth.clamp(0.57F + (aspect - 1.45F) * 0.026F, 0.57F, 0.64F);
        Vec3 chest = position.add(0.0D, height * chestFraction, 0.0D);
        Vec3 horizontalTowardCamera = new Vec3(camera.x - chest.x, 0.0D, camera.z - chest.z);
        float bodySpan = (float) Math.max(width, height * 0.38D);
        float excess = Math.max(0.0F, bodySpan - 0.7F);
        // Scale grows once the body span passes 0.7, with a small quadratic term so large bodies
        // grow faster, clamped to 0.5..1.65.
        float scale = Mth.clamp(0.5F + excess * 0.45F + excess * excess * 0.12F, 0.5F, 1.65F);
        // When the camera is almost straight above or below, the horizontal direction has no
        // usable length, so the core stays on the axis instead of normalizing a near-zero vector.
        if (horizontalTowardCamera.lengthSqr() > 0.0001D) {
            double surfaceOffset = width * 0.5D + Math.min(0.18D, scale * 0.11D);
            chest = chest.add(horizontalTowardCamera.normalize().scale(surfaceOffset));
        }
        return new CorePlacement(chest, scale);
    }

    /**
     * Returns the corePlacement unchanged unless the entity shows both a second-life core and an
     * explosive core; then both shrink to 78% and are split apart so they do not overlap. The
     * secondLife argument picks which of the two positions the caller gets.
     */
    private static CorePlacement signaturePlacement(LivingEntity entity, float partialTick, Vec3 camera, boolean secondLife) {
        CorePlacement placement = corePlacement(entity, partialTick, camera);
        int entityId = entity.getId();
        // Second life counts as visible either while unused or while its break burst is still
        // playing, matching when render and renderSecondLifeBreak draw it.
        boolean secondLifeVisible = ClientModifierCache.has(entityId, "SecondLife")
                && (!ClientModifierCache.has(entityId, "SecondLifeUsed") || SECOND_LIFE_TRIGGERS.containsKey(entityId));
        boolean dualSignature = secondLifeVisible && ClientModifierCache.has(entityId, "Explosive");
        if (!dualSignature) {
            return placement;
        }
        float originalScale = placement.scale();
        float pairedScale = originalScale * 0.78F;
        double width = Math.max(0.55D, entity.getBbWidth());
        double height = Math.max(0.9D, entity.getBbHeight());
        // Example with a 0.6-wide, 1.95-tall body at scale 0.519: 0.6 < 0.908, so it is narrow,
        // and the cores sit 0.223 above and below the centre at scale 0.405.
        boolean narrowBody = width < originalScale * 1.75F || width / height < 0.31D;
        Vec3 center = placement.center();
        if (narrowBody) {
            // Narrow bodies stack the two signatures vertically instead of side by side.
            double vertical = originalScale * 0.43F;
            center = center.add(0.0D, secondLife ? vertical : -vertical, 0.0D);
        } else {
            Vec3 towardCamera = new Vec3(camera.x - center.x, 0.0D, camera.z - center.z);
            if (towardCamera.lengthSqr() < 0.0001D) {
                towardCamera = new Vec3(0.0D, 0.0D, 1.0D);
            }
            towardCamera = towardCamera.normalize();
            // Horizontal perpendicular to the camera direction, so the side-by-side split is left
            // and right on screen, with second life on one side and a slight rise.
            Vec3 screenRight = new Vec3(-towardCamera.z, 0.0D, towardCamera.x);
            double horizontal = originalScale * 0.38F;
            double vertical = originalScale * 0.15F;
            center = center.add(screenRight.scale(secondLife ? -horizontal : horizontal))
                    .add(0.0D, secondLife ? vertical : -vertical, 0.0D);
        }
        return new CorePlacement(center, pairedScale);
    }

    /**
     * World-space centre of a core sprite and the uniform scale applied to it.
     */
    private record CorePlacement(Vec3 center, float scale) {
    }

    /**
     * Draws ten pyramid spikes around the body that extend when a thorns trigger fires. For a
     * 0.6-wide body at full extension the length is 0.108 + 0.408 = 0.516 with a base radius of
     * 0.06.
     */
    private static void renderThorns(LivingEntity entity, float partialTick, double now, Vec3 camera, PoseStack poseStack, MultiBufferSource buffers) {
        Vec3 position = entity.getPosition(partialTick);
        float width = Math.max(0.55F, entity.getBbWidth());
        float height = Math.max(0.9F, entity.getBbHeight());
        TimedVisual trigger = THORN_TRIGGERS.get(entity.getId());
        float extension = trigger == null ? 0.0F : thornExtension((float) age(trigger, now));
        float baseRadius = Mth.clamp(width * (0.075F + extension * 0.025F), 0.045F, 0.14F);
        float length = Mth.clamp(width * 0.18F, 0.1F, 0.22F) + extension * Mth.clamp(width * 0.68F, 0.34F, 0.72F);

        poseStack.pushPose();
        poseStack.translate(position.x - camera.x, position.y - camera.y, position.z - camera.z);
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(THORN_TEXTURE));
        // Spikes take the light level at the entity's block, unlike the full-bright cores and
        // ghosts.
        int packedLight = LevelRenderer.getLightColor(entity.level(), entity.blockPosition());
        for (int index = 0; index < 10; index++) {
            // Spikes sit 36 degrees apart, offset by 0.22 rad. Heights cycle through 0.24, 0.41,
            // 0.58, 0.75 of body height by index % 4, and tilt cycles down, level, up by index %
            // 3, so neighbouring spikes rarely match.
            float angle = index * Mth.TWO_PI / 10.0F + 0.22F;
            float yFraction = 0.24F + (index % 4) * 0.17F;
            float vertical = switch (index % 3) {
                case 0 -> -0.22F;
                case 2 -> 0.22F;
                default -> 0.0F;
            };
            Vector3f direction = new Vector3f(Mth.cos(angle), vertical, Mth.sin(angle)).normalize();
            // Bases lie on a circle of 0.47 times the width around the feet, just inside the
            // hitbox edge.
            Vector3f base = new Vector3f(direction.x * width * 0.47F, height * yFraction, direction.z * width * 0.47F);
            drawSolidSpike(consumer, pose, base, direction, length, baseRadius, packedLight);
        }
        poseStack.popPose();
    }

    /**
     * Plays the break burst: nine beams flying outward in three vertical tiers plus one rising
     * central beam, growing with progress. Duration repeats the 20 set in trigger, so changing one
     * needs the other. Visibility stays at 1 until progress passes about 0.31, then falls to 0 at
     * the end.
     */
    private static void renderSecondLifeBreak(LivingEntity entity, float partialTick, double age, Vec3 camera, PoseStack poseStack, MultiBufferSource buffers) {
        float duration = 20.0F;
        float progress = Mth.clamp((float) age / duration, 0.0F, 1.0F);
        float visibility = Mth.clamp((1.0F - progress) * 1.45F, 0.0F, 1.0F);
        CorePlacement placement = signaturePlacement(entity, partialTick, camera, true);
        float scale = placement.scale();

        poseStack.pushPose();
        // No camera rotation is applied here, so the burst is a fixed 3D shape in world space,
        // unlike the flat cracks.
        poseStack.translate(placement.center().x - camera.x, placement.center().y - camera.y, placement.center().z - camera.z);
        Matrix4f matrix = poseStack.last().pose();
        VertexConsumer consumer = buffers.getBuffer(RenderType.lightning());
        Vector3f center = new Vector3f();
        for (int index = 0; index < 9; index++) {
            float angle = index * Mth.TWO_PI / 9.0F;
            float radial = scale * (0.18F + progress * 1.25F);
            // (index % 3) - 1 gives -1, 0 or 1, placing the nine beams in lower, middle and upper
            // rings.
            float vertical = ((index % 3) - 1) * scale * (0.14F + progress * 0.7F);
            // Each beam starts at 45% of its end offset, leaving a gap around the centre.
            Vector3f start = new Vector3f(center).add(Mth.cos(angle) * radial * 0.45F, vertical * 0.45F, Mth.sin(angle) * radial * 0.45F);
            Vector3f end = new Vector3f(center).add(Mth.cos(angle) * radial, vertical, Mth.sin(angle) * radial);
            drawBeam(matrix, consumer, start, end, scale * (0.038F + (1.0F - progress) * 0.03F), 0.20F, 1.0F, 0.64F, visibility * 0.88F);
        }
        drawBeam(matrix, consumer, new Vector3f(0.0F, -scale * 0.30F, 0.0F), new Vector3f(0.0F, scale * (0.65F + progress * 0.95F), 0.0F), scale * 0.06F * visibility, 0.55F, 1.0F, 0.92F, visibility * 0.72F);
        poseStack.popPose();
    }

    /**
     * Draws seven two-segment cracks radiating from the explosive core in the camera-facing plane.
     * Alpha is fixed at 0.24 when not primed; once primed it runs 0.55 up to 1.0 with fuse
     * progress, while the cracks lengthen and pulse faster.
     */
    private static void renderExplosiveCracks(LivingEntity entity, float partialTick, Vec3 camera, PoseStack poseStack, MultiBufferSource buffers, boolean primed, float fuseProgress) {
        CorePlacement placement = signaturePlacement(entity, partialTick, camera, false);
        float scale = placement.scale();
        float age = entity.tickCount + partialTick;
        float pulse = 0.64F + 0.36F * Math.abs(Mth.sin(age * (primed ? 0.72F + fuseProgress : 0.16F)));
        float alpha = primed ? Mth.clamp(0.55F + fuseProgress * 0.45F, 0.0F, 1.0F) : 0.24F;
        float length = scale * (primed ? 0.55F + fuseProgress * 0.55F : 0.42F);
        // Thickness follows the core size relative to 0.52 but is kept within 0.9..2.2 so cracks
        // stay visible on small mobs and do not swamp large ones.
        float thicknessScale = Mth.clamp(scale / 0.52F, 0.9F, 2.2F);

        poseStack.pushPose();
        poseStack.translate(placement.center().x - camera.x, placement.center().y - camera.y, placement.center().z - camera.z);
        poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
        Matrix4f matrix = poseStack.last().pose();
        VertexConsumer consumer = buffers.getBuffer(RenderType.lightning());
        for (int index = 0; index < 7; index++) {
            // The entity id offsets the crack angles so adjacent explosive mobs do not show
            // identical patterns.
            float angle = index * Mth.TWO_PI / 7.0F + entity.getId() * 0.37F;
            float branch = length * (0.72F + (index % 3) * 0.13F);
            Vector3f start = new Vector3f(Mth.cos(angle) * scale * 0.09F, Mth.sin(angle) * scale * 0.09F, 0.0F);
            // The midpoint bends by +0.18 rad on even cracks and -0.18 on odd ones, giving each
            // crack a kink; branch length cycles 72%, 85%, 98% by index % 3.
            Vector3f middle = new Vector3f(Mth.cos(angle + 0.18F * ((index & 1) == 0 ? 1 : -1)) * branch * 0.58F, Mth.sin(angle + 0.18F * ((index & 1) == 0 ? 1 : -1)) * branch * 0.58F, 0.0F);
            Vector3f end = new Vector3f(Mth.cos(angle) * branch, Mth.sin(angle) * branch, 0.0F);
            drawBeam(matrix, consumer, start, middle, 0.015F * pulse * thicknessScale, 1.0F, 0.18F, 0.0F, alpha);
            drawBeam(matrix, consumer, middle, end, 0.011F * pulse * thicknessScale, 1.0F, 0.65F, 0.06F, alpha * 0.82F);
        }
        poseStack.popPose();
    }

    /**
     * With a live dodge trigger, draws four echoes spaced 1/5 to 4/5 of the way from the dodge
     * origin to the current position, with alpha fading from 0.40 by 0.06 each, and returns.
     * Otherwise draws two swaying side ghosts plus a short motion trail.
     */
    private static void renderElusiveAfterimages(Minecraft minecraft, LivingEntity entity, float partialTick, double now, Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers) {
        Vec3 current = entity.getPosition(partialTick);
        Vec3 previous = new Vec3(entity.xOld, entity.yOld, entity.zOld);
        Vec3 movement = current.subtract(previous);
        TimedVisual dodge = DODGE_TRIGGERS.get(entity.getId());
        if (dodge != null) {
            float progress = progress(dodge, now);
            float fade = Mth.clamp((1.0F - progress) * 1.35F, 0.0F, 1.0F);
            for (int index = 0; index < 4; index++) {
                double path = (index + 1) / 5.0D;
                Vec3 echoPosition = dodge.origin().lerp(current, path);
                renderGhost(minecraft, entity, echoPosition, partialTick, camera, poseStack, buffers, fade * (0.40F - index * 0.06F));
            }
            return;
        }

        Vec3 view = current.subtract(camera);
        // Horizontal vector perpendicular to the line of sight, used to flank the entity left and
        // right on screen.
        Vec3 side = new Vec3(-view.z, 0.0D, view.x);
        if (side.lengthSqr() < 0.0001D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        }
        side = side.normalize();
        // The phase mixes the clock with the entity id so side ghosts sway slightly and out of
        // step between entities; the two alphas move in opposite directions.
        float phase = Mth.sin((float) now * 0.115F + entity.getId() * 0.73F);
        double sideOffset = Mth.clamp(entity.getBbWidth() * (0.18F + phase * 0.035F), 0.14F, 0.62F);
        float firstAlpha = 0.18F + phase * 0.025F;
        float secondAlpha = 0.15F - phase * 0.020F;
        renderGhost(minecraft, entity, current.add(side.scale(sideOffset)), partialTick, camera, poseStack, buffers, firstAlpha);
        renderGhost(minecraft, entity, current.subtract(side.scale(sideOffset * 0.82D)), partialTick, camera, poseStack, buffers, secondAlpha);

        double distance = movement.length();
        // Below 0.025 the entity is effectively still; above 0.55 the step is treated as a jump
        // too large for a trail. Example: a 0.1 step gives a trail offset of min(0.24, 0.24) =
        // 0.24, with a second ghost at 0.42.
        if (distance < 0.025D || distance > 0.55D) {
            return;
        }
        Vec3 trail = movement.normalize().scale(Math.min(0.24D, distance * 2.4D));
        renderGhost(minecraft, entity, current.subtract(trail), partialTick, camera, poseStack, buffers, 0.20F);
        renderGhost(minecraft, entity, current.subtract(trail.scale(1.75D)), partialTick, camera, poseStack, buffers, 0.13F);
    }

    /**
     * Re-renders the whole entity model at another position as a bluish, translucent, full-bright
     * copy; alphas of 0.01 or below are skipped entirely.
     */
    private static void renderGhost(Minecraft minecraft, LivingEntity entity, Vec3 position, float partialTick, Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers, float alpha) {
        if (alpha <= 0.01F) {
            return;
        }
        // The entity's own render type is usually cutout, which does not blend, so the ghost goes
        // through a translucent one.
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        RenderType ghostType = RenderType.entityTranslucent(dispatcher.getRenderer(entity).getTextureLocation(entity));
        // The lambda ignores the render type the model asks for, so every layer the renderer emits
        // goes into the translucent buffer for the entity's main texture.
        MultiBufferSource ghostBuffer = renderType -> new TintAlphaVertexConsumer(buffers.getBuffer(ghostType), alpha, 0.26F, 0.82F, 1.0F);
        poseStack.pushPose();
        // Uses the entity's current yaw, so echoes face the same way as the live entity rather
        // than the way they faced at the recorded origin.
        dispatcher.render(entity, position.x - camera.x, position.y - camera.y, position.z - camera.z, entity.getYRot(), partialTick, poseStack, ghostBuffer, LightTexture.FULL_BRIGHT);
        poseStack.popPose();
    }

    /**
     * Builds a four-sided pyramid: a square ring of radius perpendicular to the direction at the
     * base, joined to the tip. When the direction is vertical its cross product with up vanishes,
     * so the X axis is used instead.
     */
    private static void drawSolidSpike(VertexConsumer consumer, PoseStack.Pose pose, Vector3f base, Vector3f direction, float length, float radius, int packedLight) {
        Vector3f tip = new Vector3f(direction).mul(length).add(base);
        Vector3f sideA = new Vector3f(direction).cross(0.0F, 1.0F, 0.0F);
        if (sideA.lengthSquared() < 0.0001F) {
            sideA.set(1.0F, 0.0F, 0.0F);
        }
        sideA.normalize().mul(radius);
        Vector3f sideB = new Vector3f(direction).cross(sideA).normalize().mul(radius);
        Vector3f[] ring = new Vector3f[] {
                new Vector3f(base).add(sideA),
                new Vector3f(base).add(sideB),
                new Vector3f(base).sub(sideA),
                new Vector3f(base).sub(sideB)
        };

        // Each face emits four vertices with the tip repeated, because the quad-based render type
        // needs four per primitive; the repeat collapses it to a triangle. Index (face + 1) & 3
        // wraps the last face back to the first ring point.
        for (int face = 0; face < 4; face++) {
            Vector3f first = ring[face];
            Vector3f second = ring[(face + 1) & 3];
            // Face normal from the cross product of the base edge and the edge to the tip, so
            // lighting matches each side.
            Vector3f normal = new Vector3f(second).sub(first).cross(new Vector3f(tip).sub(first)).normalize();
            spikeVertex(consumer, pose, first, 0.0F, 1.0F, normal, packedLight);
            spikeVertex(consumer, pose, second, 1.0F, 1.0F, normal, packedLight);
            spikeVertex(consumer, pose, tip, 0.5F, 0.0F, normal, packedLight);
            spikeVertex(consumer, pose, tip, 0.5F, 0.0F, normal, packedLight);
        }
    }

    /**
     * Writes one fully specified vertex in the order the entity vertex format expects, with opaque
     * white so the texture shows unchanged.
     */
    private static void spikeVertex(VertexConsumer consumer, PoseStack.Pose pose, Vector3f position, float u, float v, Vector3f normal, int packedLight) {
        consumer.addVertex(pose, position.x, position.y, position.z)
                .setColor(255, 255, 255, 255)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(packedLight)
                .setNormal(pose, normal.x, normal.y, normal.z);
    }

    /**
     * Draws a segment as two crossed quads, one along each perpendicular side vector, so it stays
     * visible from most viewing angles; a thickness or alpha of 0.001 or less draws nothing.
     */
    private static void drawBeam(Matrix4f matrix, VertexConsumer consumer, Vector3f start, Vector3f end, float thickness, float red, float green, float blue, float alpha) {
        if (thickness <= 0.001F || alpha <= 0.001F) {
            return;
        }
        Vector3f direction = new Vector3f(end).sub(start);
        Vector3f sideA = new Vector3f(direction).cross(0.0F, 1.0F, 0.0F);
        if (sideA.lengthSquared() < 0.0001F) {
            sideA.set(1.0F, 0.0F, 0.0F);
        }
        sideA.normalize().mul(thickness);
        Vector3f sideB = new Vector3f(direction).cross(sideA).normalize().mul(thickness);
        drawBeamQuad(matrix, consumer, start, end, sideA, red, green, blue, alpha);
        drawBeamQuad(matrix, consumer, start, end, sideB, red, green, blue, alpha);
    }

    /**
     * Emits the four corners of a quad of width twice the side length, in order around its
     * perimeter.
     */
    private static void drawBeamQuad(Matrix4f matrix, VertexConsumer consumer, Vector3f start, Vector3f end, Vector3f side, float red, float green, float blue, float alpha) {
        consumer.addVertex(matrix, start.x + side.x, start.y + side.y, start.z + side.z).setColor(red, green, blue, alpha);
        consumer.addVertex(matrix, end.x + side.x, end.y + side.y, end.z + side.z).setColor(red, green, blue, alpha);
        consumer.addVertex(matrix, end.x - side.x, end.y - side.y, end.z - side.z).setColor(red, green, blue, alpha);
        consumer.addVertex(matrix, start.x - side.x, start.y - side.y, start.z - side.z).setColor(red, green, blue, alpha);
    }

    /**
     * Returns how far the thorns are extended over the 15-unit trigger: eased up over the first 3,
     * held at 1 until 7, eased back to 0 by 15. Example: age 1.5 gives smoothStep(0.5) = 0.5.
     */
    private static float thornExtension(float age) {
        if (age < 3.0F) {
            return smoothStep(Mth.clamp(age / 3.0F, 0.0F, 1.0F));
        }
        if (age < 7.0F) {
            return 1.0F;
        }
        return 1.0F - smoothStep(Mth.clamp((age - 7.0F) / 8.0F, 0.0F, 1.0F));
    }

    /**
     * Cubic ease 3x² - 2x³, mapping 0 to 0 and 1 to 1 with zero slope at both ends.
     */
    private static float smoothStep(float value) {
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Clamped at zero so a start time later than now reads as just started rather than a negative
     * age.
     */
    private static double age(TimedVisual visual, double now) {
        return Math.max(0.0D, now - visual.startTick());
    }

    /**
     * Fraction of the duration elapsed, kept in 0..1; for example, 5 units into a 20-unit visual
     * gives 0.25. Explosive durations are clamped to at least 4, and the others are constants, so
     * the divisor is never zero.
     */
    private static float progress(TimedVisual visual, double now) {
        return Mth.clamp((float) (age(visual, now) / visual.duration()), 0.0F, 1.0F);
    }

    /**
     * Entries survive one unit past their duration, so a visual can still draw at full progress
     * briefly before removal.
     */
    private static void expire(Map<Integer, TimedVisual> map, double now) {
        map.entrySet().removeIf(entry -> age(entry.getValue(), now) > entry.getValue().duration() + 1.0D);
    }

    /**
     * Only client-side leaves matter here; dropping the id keeps a later entity with the same id
     * from inheriting stale visuals.
     */
    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        if (!event.getLevel().isClientSide()) {
            return;
        }
        int id = event.getEntity().getId();
        THORN_TRIGGERS.remove(id);
        SECOND_LIFE_TRIGGERS.remove(id);
        EXPLOSIVE_TRIGGERS.remove(id);
        DODGE_TRIGGERS.remove(id);
    }

    /**
     * Clears every stored trigger on disconnect, since entity ids from one session mean nothing in
     * the next.
     */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        THORN_TRIGGERS.clear();
        SECOND_LIFE_TRIGGERS.clear();
        EXPLOSIVE_TRIGGERS.clear();
        DODGE_TRIGGERS.clear();
    }

    /**
     * Start time and duration in clock units, plus a world position that only dodge echoes read.
     */
    private record TimedVisual(double startTick, double duration, Vec3 origin) {
    }

    /**
     * VertexConsumer wrapper that multiplies integer vertex colors by fixed per-channel factors
     * and passes every other attribute through unchanged.
     */
    private static final class TintAlphaVertexConsumer implements VertexConsumer {
        private final VertexConsumer delegate;
        /**
         * Factors multiply the 0..255 channel values, and results are rounded and clamped back
         * into that range.
         */
        private final float alphaMultiplier;
        private final float redMultiplier;
        private final float greenMultiplier;
        private final float blueMultiplier;

        private TintAlphaVertexConsumer(VertexConsumer delegate, float alphaMultiplier, float redMultiplier, float greenMultiplier, float blueMultiplier) {
            this.delegate = delegate;
            this.alphaMultiplier = alphaMultiplier;
            this.redMultiplier = redMultiplier;
            this.greenMultiplier = greenMultiplier;
            this.blueMultiplier = blueMultiplier;
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            delegate.addVertex(x, y, z);
            // Returning the wrapper rather than the delegate keeps chained calls such as setColor
            // going through the tint.
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // Example: alpha 255 with multiplier 0.72 becomes 184, and green 255 with 0.82 becomes
            // 209.
            delegate.setColor(Mth.clamp(Math.round(red * redMultiplier), 0, 255), Mth.clamp(Math.round(green * greenMultiplier), 0, 255), Mth.clamp(Math.round(blue * blueMultiplier), 0, 255), Mth.clamp(Math.round(alpha * alphaMultiplier), 0, 255));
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

/*
 * Draws five translucent shield items circling each nearby living entity whose synced client
 * modifiers include "Armored". The level-render handler runs after entities are drawn. It filters
 * the renderable entities by distance and cache flags, picks the cracked or intact shield item,
 * and hands each entity to renderOrbit, which lays the shields out on a ring around the body. All
 * shield geometry goes through a buffer source whose consumers are wrapped in AlphaVertexConsumer,
 * so each vertex colour has its alpha scaled before reaching the shared buffers, which are flushed
 * once at the end.
 */
package com.dorlefen;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "dorlefen", value = Dist.CLIENT)
public final class ArmoredShieldRenderer {
    /**
     * Shields are spaced evenly, 2π/5 radians (72 degrees) apart.
     */
    private static final int SHIELD_COUNT = 5;
    /**
     * Kept squared so it can be compared with distanceToSqr without a square root; the range is 48
     * blocks.
     */
    private static final double MAX_DISTANCE_SQR = 48.0 * 48.0;
    /**
     * Radians per tick; one full turn takes about 150 ticks (2π / 0.042 ≈ 149.6).
     */
    private static final float ORBIT_SPEED = 0.042f;
    /**
     * Multiplies each vertex alpha, so an opaque 255 becomes round(173.4) = 173.
     */
    private static final float SHIELD_ALPHA = 0.68f;

    private ArmoredShieldRenderer() {}

    @SubscribeEvent
    public static void renderArmoredShields(RenderLevelStageEvent event) {
        // The event fires for several stages; drawing only in AFTER_ENTITIES keeps the shields
        // from being drawn more than once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.getInstance();
        if (!(mc.level instanceof ClientLevel level) || mc.player == null) return;

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        var cameraPos = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        var bufferSource = mc.renderBuffers().bufferSource();
        // Each requested buffer is wrapped anew, so whatever render type the item model asks for
        // still gets the alpha scaling.
        MultiBufferSource shieldConsumers = (RenderType type) ->
                new AlphaVertexConsumer(bufferSource.getBuffer(type), SHIELD_ALPHA);
        ItemRenderer itemRenderer = mc.getItemRenderer();
        boolean renderedAtLeastOne = false;

        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity living)
                    || !living.isAlive()
                    || living.isRemoved()
                    || living.distanceToSqr(mc.player) > MAX_DISTANCE_SQR
                    || !ClientModifierCache.has(living.getId(), "Armored")) {
                continue;
            }
            // The entity already needs "Armored" to reach this point; an extra "ArmoredCracked"
            // token only swaps which item is drawn.
            var shieldItem = ClientModifierCache.has(living.getId(), "ArmoredCracked")
                    ? ModItems.ARMORED_SHIELD_CRACKED_VISUAL.get()
                    : ModItems.ARMORED_SHIELD_VISUAL.get();
            ItemStack shieldStack = new ItemStack(shieldItem);
            renderOrbit(living, shieldStack, partialTick, cameraPos, poseStack, shieldConsumers, itemRenderer);
            renderedAtLeastOne = true;
        }

        // Flushes the batched shield geometry once for all entities, and is skipped when no entity
        // qualified.
        if (renderedAtLeastOne) bufferSource.endBatch();
    }

    private static void renderOrbit(
            LivingEntity entity,
            ItemStack shieldStack,
            float partialTick,
            Vec3 cameraPos,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            ItemRenderer itemRenderer
    ) {
        // The interpolated position keeps the ring moving smoothly between ticks.
        var entityPos = entity.getPosition(partialTick);
        double bodyWidth = Math.max(0.55, entity.getBbWidth());
        double bodyHeight = Math.max(0.9, entity.getBbHeight());
        // The minimums keep the ring readable on small mobs: a 0.6-wide, 1.8-tall body gives
        // radius max(0.62, 0.628) = 0.628, ring height 0.936 and bob min(0.1, 0.09) = 0.09.
        double orbitRadius = Math.max(0.62, bodyWidth * 0.78 + 0.16);
        double orbitY = bodyHeight * 0.52;
        double bob = Math.min(0.1, bodyHeight * 0.05);
        float time = entity.tickCount + partialTick;
        float baseAngle = time * ORBIT_SPEED;
        // Uses the raw width rather than bodyWidth: a width of 0.6 gives 0.68 + 0.15 = 0.83, and
        // the clamp holds the scale between 0.78 and 1.08.
        float shieldScale = Mth.clamp(0.68f + entity.getBbWidth() * 0.25f, 0.78f, 1.08f);
        // Light is sampled once at the entity's block and shared by all the shields.
        int light = LevelRenderer.getLightColor(entity.level(), entity.blockPosition());

        for (int index = 0; index < SHIELD_COUNT; index++) {
            float angle = baseAngle + index * Mth.TWO_PI / SHIELD_COUNT;
            double orbitX = Math.cos(angle) * orbitRadius;
            double orbitZ = Math.sin(angle) * orbitRadius;
            // Adding index·π flips the sine's sign, so even and odd shields bob in opposite
            // directions.
            double localBob = Math.sin(time * 0.055f + index * Math.PI) * bob;

            poseStack.pushPose();
            // Subtracting the camera position places the shield in the camera-relative space that
            // the event's pose stack uses.
            poseStack.translate(
                    entityPos.x - cameraPos.x + orbitX,
                    entityPos.y - cameraPos.y + orbitY + localBob,
                    entityPos.z - cameraPos.z + orbitZ
            );
            // The Y rotation follows -angle, so each shield keeps the same facing relative to the
            // entity as it circles.
            poseStack.mulPose(Axis.YP.rotation(Mth.HALF_PI - angle));
            poseStack.scale(shieldScale, shieldScale, shieldScale);
            // The seed entityId·31 + index differs for each shield of the same entity.
            itemRenderer.renderStatic(
                    shieldStack,
                    ItemDisplayContext.FIXED,
                    light,
                    OverlayTexture.NO_OVERLAY,
                    poseStack,
                    bufferSource,
                    entity.level(),
                    entity.getId() * 31 + index
            );
            // Popping here stops one shield's transforms from carrying into the next.
            poseStack.popPose();
        }
    }

    /**
     * Passes every vertex call straight to the delegate except setColor, where alpha is
     * multiplied. Each method returns this rather than the delegate, so chained calls on the
     * returned value stay inside the wrapper and keep the scaling.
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
            // The clamp keeps the scaled alpha inside 0–255 even if the multiplier were above 1.
            int multipliedAlpha = Mth.clamp(Math.round(alpha * alphaMultiplier), 0, 255);
            delegate.setColor(red, green, blue, multipliedAlpha);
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
        public VertexConsumer setNormal(float x, float y, float z) {
            delegate.setNormal(x, y, z);
            return this;
        }
    }
}

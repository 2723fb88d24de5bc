/*
 * Draws client-side visuals for mob modifiers: timed effects that the server announces through
 * payloads, plus continuous effects on entities flagged in ClientModifierCache. trigger turns each
 * payload into a time-stamped record in one of several concurrent maps, keyed by entity id or by a
 * packed leader/ally pair. Once per frame, at the after-entities stage, render drops expired
 * records and visits each living entity within 48 blocks of the player. For each one it draws the
 * Elite, Golden, Cursed and Leader visuals that the entity's flags call for. It then draws the
 * free-standing golden bursts, curse hits and leader links, and flushes the shared buffer source
 * once if anything was queued. Entity-leave and logout events remove stored records. All geometry
 * is placed relative to the camera, either as pairs of crossed quads ("beams") or as billboarded
 * item models whose alpha is scaled by a wrapping vertex consumer.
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
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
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

@EventBusSubscriber(modid = "dorlefen", value = Dist.CLIENT)
public final class ModifierRoyalRenderer {
	/**
	 * Kept squared so render can compare it directly with distanceToSqr without a square root.
	 * Only the per-entity loop uses it; bursts, curse hits and links are drawn at any distance.
	 */
	private static final double MAX_DISTANCE_SQR = 48.0D * 48.0D;
	/**
	 * Texture for all crown boxes, rings and link beams. leaderVertex gives every vertex one of
	 * two fixed UV points in it (LEADER_GOLD or LEADER_RED).
	 */
	private static final ResourceLocation LEADER_MATERIAL = ResourceLocation.fromNamespaceAndPath("dorlefen", "textures/item/leader_command_gem_visual.png");
	private static final ResourceLocation LEADER_BLUE_MATERIAL = ResourceLocation.fromNamespaceAndPath("dorlefen", "textures/item/modifier_elusive.png");
	private static final ResourceLocation LEADER_GREEN_MATERIAL = ResourceLocation.fromNamespaceAndPath("dorlefen", "textures/item/modifier_bloated.png");
	/**
	 * Texture sampled by every elite beam. Each vertex uses one of the two ELITE_* UV points
	 * below.
	 */
	private static final ResourceLocation ELITE_MATERIAL = ResourceLocation.fromNamespaceAndPath("dorlefen", "textures/effect/elite_aura_material.png");
	/**
	 * UVs are fractions of a 256-pixel texture, e.g. 16/256 = 0.0625. All four corners of a quad
	 * get the same UV, so a beam shows the single texel at that point, multiplied by the vertex
	 * colour.
	 */
	private static final float ELITE_PURPLE_U = 16.0F / 256.0F;
	private static final float ELITE_PURPLE_V = 16.0F / 256.0F;
	private static final float ELITE_GOLD_U = 144.0F / 256.0F;
	private static final float ELITE_GOLD_V = 16.0F / 256.0F;
	/**
	 * Packs block light 12 and sky light 13, so elite flames sit slightly below the full-bright
	 * lighting that the leader and cursed visuals use.
	 */
	private static final int ELITE_PACKED_LIGHT = LightTexture.pack(12, 13);
	private static final float LEADER_GOLD_U = 180.0F / 256.0F;
	private static final float LEADER_GOLD_V = 148.0F / 256.0F;
	private static final float LEADER_RED_U = 108.0F / 256.0F;
	private static final float LEADER_RED_V = 156.0F / 256.0F;
	private static final float LEADER_BLUE_U = 148.0F / 256.0F;
	private static final float LEADER_BLUE_V = 156.0F / 256.0F;
	private static final float LEADER_GREEN_U = 168.0F / 256.0F;
	private static final float LEADER_GREEN_V = 168.0F / 256.0F;
	/**
	 * These maps are read, pruned and iterated in render while trigger and the event handlers
	 * write them. Concurrent maps keep iteration from throwing when entries are added or removed
	 * meanwhile. A second trigger for the same key replaces the earlier record, which restarts
	 * that effect.
	 */
	private static final Map<Integer, TimedVisual> ELITE_HITS = new ConcurrentHashMap<>();
	/**
	 * Keyed by the shattering entity. Each record stores its own origin and size, so the burst
	 * still draws after the entity has gone.
	 */
	private static final Map<Integer, GoldenBurst> GOLDEN_BURSTS = new ConcurrentHashMap<>();
	/**
	 * Keyed by the caster. There is no duration field: render drops a cast 90 clock units after it
	 * starts, and CURSED_END or CURSED_HIT remove it sooner.
	 */
	private static final Map<Integer, CursedCast> CURSED_CASTS = new ConcurrentHashMap<>();
	/**
	 * Keyed by the caster id from the payload, although the visual is drawn on the stored
	 * targetId.
	 */
	private static final Map<Integer, CurseHit> CURSE_HITS = new ConcurrentHashMap<>();
	private static final Map<Integer, TimedVisual> LEADER_PULSES = new ConcurrentHashMap<>();
	/**
	 * Keyed by linkKey, so one leader can keep separate links to several allies, and a repeat for
	 * the same pair restarts only that link.
	 */
	private static final Map<Long, LeaderLink> LEADER_LINKS = new ConcurrentHashMap<>();
	private static final String[] NODE_TAGS = {"SecondLife", "Vampiric", "Berserk", "Armored", "Explosive", "Bloated", "Elusive", "Thorns", "Golden", "Pouncer", "Cursed", "Leader"};
	private static final int[] NODE_COLORS = {6809855, 14233429, 16732712, 5013464, 16751909, 8574536, 4643071, 6801246, 16765774, 15222591, 12601832, 15381823};

	/**
	 * startTick and duration are both in ClientVisualClock.now() units. progress divides by
	 * duration, so every record made here has a positive duration.
	 */
	private record TimedVisual(double startTick, double duration) {}

	/**
	 * origin comes from the payload coordinates. width and height are the entity's bounding box at
	 * trigger time, with the same minimums used elsewhere.
	 */
	private record GoldenBurst(double startTick, double duration, Vec3 origin, float width, float height) {}

	/**
	 * initialDistance sets how fast the orb travels in renderCurseCast; trigger keeps it at 0.5 or
	 * more.
	 */
	private record CursedCast(double startTick, int targetId, double initialDistance) {}

	/**
	 * roll is clamped to 0..2 in trigger and selects one of three glyph items in renderCurseHit.
	 */
	private record CurseHit(double startTick, double duration, int targetId, int roll) {}

	private record LeaderLink(double startTick, double duration, int leaderId, int allyId) {}

	private ModifierRoyalRenderer() {}

	/**
	 * Stamps a record with the current clock value. It does nothing when no client level is
	 * loaded, and unknown effect codes fall through to the empty default. For some effects the
	 * payload's double coordinates carry integer ids or rolls instead of positions.
	 */
	public static void trigger(ModifierVisualPayload payload) {
		Minecraft minecraft = Minecraft.getInstance();
		if (!(minecraft.level instanceof ClientLevel level)) {
			return;
		}
		double now = ClientVisualClock.now();
		switch (payload.effect()) {
			// An elite hit lasts 14 units. renderElite turns its progress into an impact value
			// that swells and then fades.
			case ModifierVisualPayload.ELITE_HIT -> ELITE_HITS.put(payload.entityId(), new TimedVisual(now, 14.0D));
			case ModifierVisualPayload.GOLDEN_SHATTER -> {
				Entity entity = level.getEntity(payload.entityId());
				// Uses a 0.8 by 1.8 box when the entity isn't known on the client. Otherwise the
				// real box is raised to at least 0.55 wide and 0.9 tall.
				float width = entity == null ? 0.8F : Math.max(0.55F, entity.getBbWidth());
				float height = entity == null ? 1.8F : Math.max(0.9F, entity.getBbHeight());
				GOLDEN_BURSTS.put(payload.entityId(), new GoldenBurst(now, 28.0D, new Vec3(payload.x(), payload.y(), payload.z()), width, height));
			}
			case ModifierVisualPayload.CURSED_CAST -> {
				// The target entity id is carried in the x coordinate.
				int targetId = Mth.floor(payload.x() + 0.5D);
				Entity source = level.getEntity(payload.entityId());
				Entity target = level.getEntity(targetId);
				// Falls back to 6 blocks if either end is unknown. The 0.5 floor limits the
				// division in renderCurseCast: two mobs 0.1 apart count as 0.5, so the orb takes
				// about 2.3 units to arrive instead of under half a unit.
				double distance = source == null || target == null ? 6.0D : Math.max(0.5D, source.position().distanceTo(target.position()));
				CURSED_CASTS.put(payload.entityId(), new CursedCast(now, targetId, distance));
			}
			// An end payload removes the cast immediately, whether or not the orb has arrived.
			case ModifierVisualPayload.CURSED_END -> CURSED_CASTS.remove(payload.entityId());
			// A hit replaces the caster's cast with a 28-unit hit record. y carries the roll,
			// which is rounded and clamped, so y = 5.0 gives roll 2 and any negative y gives 0.
			case ModifierVisualPayload.CURSED_HIT -> {
				CURSED_CASTS.remove(payload.entityId());
				CURSE_HITS.put(payload.entityId(), new CurseHit(now, 28.0D, Mth.floor(payload.x() + 0.5D), Mth.clamp(Mth.floor(payload.y() + 0.5D), 0, 2)));
			}
			case ModifierVisualPayload.LEADER_LINK -> {
				// x carries the ally id. Adding 0.5 before flooring rounds to the nearest integer,
				// so both 17.0 and 16.9999 give 17.
				int allyId = Mth.floor(payload.x() + 0.5D);
				long key = linkKey(payload.entityId(), allyId);
				// The link and the leader's pulse share an 18-unit duration, so the ground wave
				// and the beam fade together. Links from one leader to several allies share a
				// single pulse entry, which the latest trigger restarts.
				LEADER_LINKS.put(key, new LeaderLink(now, 18.0D, payload.entityId(), allyId));
				LEADER_PULSES.put(payload.entityId(), new TimedVisual(now, 18.0D));
			}
			default -> {}
		}
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
			return;
		}
		Minecraft minecraft = Minecraft.getInstance();
		// A player is required because the distance filter measures from the local player.
		if (!(minecraft.level instanceof ClientLevel level) || minecraft.player == null) {
			return;
		}
		// Partial tick is used to interpolate entity positions and rotations between game ticks,
		// so visuals stay attached to moving mobs.
		float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		double now = ClientVisualClock.now();
		Vec3 camera = event.getCamera().getPosition();
		PoseStack poseStack = event.getPoseStack();
		// Every visual below queues vertices into this one buffer source. Nothing appears until
		// endBatch at the end.
		MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
		ItemRenderer itemRenderer = minecraft.getItemRenderer();
		boolean rendered = false;
		// Expiry runs before drawing, so each record drawn this frame is at most one frame past
		// its duration, and progress clamps it to 1 anyway.
		expire(ELITE_HITS, now);
		GOLDEN_BURSTS.entrySet().removeIf(entry -> now - entry.getValue().startTick() > entry.getValue().duration());
		// Casts have no stored duration. Any cast older than 90 units is dropped here even if no
		// end payload arrived.
		CURSED_CASTS.entrySet().removeIf(entry -> now - entry.getValue().startTick() > 90.0D);
		CURSE_HITS.entrySet().removeIf(entry -> now - entry.getValue().startTick() > entry.getValue().duration());
		expire(LEADER_PULSES, now);
		LEADER_LINKS.entrySet().removeIf(entry -> now - entry.getValue().startTick() > entry.getValue().duration());
		for (Entity candidate : level.entitiesForRendering()) {
			// Skips non-living, dead, removed or distant entities. Records tied to them stay in
			// the maps until they expire or the entity leaves.
			if (!(candidate instanceof LivingEntity entity) || !entity.isAlive() || entity.isRemoved() || entity.distanceToSqr(minecraft.player) > MAX_DISTANCE_SQR) {
				continue;
			}
			int id = entity.getId();
			// A null or blank flag string means the entity has no modifiers, so this check spares
			// the four lookups below.
			String flags = ClientModifierCache.get(id);
			if (flags == null || flags.isBlank()) {
				continue;
			}
			// The four checks are independent, so an entity flagged Elite and Leader gets both
			// visuals in the same frame.
			if (ClientModifierCache.has(id, "Elite")) {
				renderElite(entity, partialTick, now, camera, poseStack, buffers, itemRenderer);
				rendered = true;
			}
			if (ClientModifierCache.has(id, "Golden")) {
				renderGoldenShell(minecraft, entity, partialTick, now, camera, poseStack, buffers);
				rendered = true;
			}
			if (ClientModifierCache.has(id, "Cursed")) {
				renderCursed(level, entity, partialTick, now, camera, poseStack, buffers, itemRenderer);
				rendered = true;
			}
			if (ClientModifierCache.has(id, "Leader")) {
				renderLeader(entity, partialTick, now, camera, poseStack, buffers, itemRenderer);
				rendered = true;
			}
		}
		// These loops draw straight from the maps with no flag or distance filter. The burst uses
		// its stored origin; hits and links resolve their entities and skip any that have gone.
		for (GoldenBurst burst : GOLDEN_BURSTS.values()) {
			renderGoldenBurst(burst, now, camera, poseStack, buffers, itemRenderer, level);
			rendered = true;
		}
		for (CurseHit hit : CURSE_HITS.values()) {
			renderCurseHit(level, hit, now, camera, poseStack, buffers, itemRenderer);
			rendered = true;
		}
		for (LeaderLink link : LEADER_LINKS.values()) {
			renderLeaderLink(level, link, now, partialTick, camera, poseStack, buffers);
			rendered = true;
		}
		// Flushes all pending render types in the shared buffer source, and is skipped when no
		// visual queued anything this frame.
		if (rendered) {
			buffers.endBatch();
		}
	}

	/**
	 * Builds, in entity-local space, a dashed ring at the feet, a circle of flickering upright
	 * flames and, during a hit, outward spark shards. The pose is translated once to the entity's
	 * interpolated position minus the camera, and every vertex goes to the one ELITE_MATERIAL
	 * buffer.
	 */
	private static void renderElite(LivingEntity entity, float partialTick, double now, Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer) {
		Vec3 position = entity.getPosition(partialTick);
		float width = Math.max(0.55F, entity.getBbWidth());
		float height = Math.max(0.90F, entity.getBbHeight());
		TimedVisual hit = ELITE_HITS.get(entity.getId());
		// impact is sin(progress·π). It is 0 when a hit starts, 1 at its midpoint (7 units into a
		// 14-unit hit) and 0 again at the end, and it thickens and brightens the flames.
		float hitProgress = hit == null ? 0.0F : progress(hit, now);
		float impact = hit == null ? 0.0F : Mth.sin(hitProgress * Mth.PI);
		// rotLerp interpolates along the short way around the circle, so the ring doesn't spin
		// wildly when body yaw wraps past ±180 degrees.
		float bodyYaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot) * Mth.DEG_TO_RAD;
		// Example: width 0.6 and height 1.8 give max(0.36, 0.261) + 0.075 = 0.435 blocks.
		float baseRadius = Math.max(width * 0.60F, height * 0.145F) + 0.075F;
		float alpha = 0.76F + impact * 0.22F;
		// Example: width 0.6 gives round(2.4) + 10 = 12 flames; width 3.0 gives 22, which is
		// clamped to 20.
		int flames = Mth.clamp(Math.round(width * 4.0F) + 10, 12, 20);
		poseStack.pushPose();
		poseStack.translate(position.x - camera.x, position.y - camera.y, position.z - camera.z);
		PoseStack.Pose elitePose = poseStack.last();
		VertexConsumer beam = buffers.getBuffer(RenderType.entityTranslucent(ELITE_MATERIAL));
		// Example: width 0.6 gives 0.012, which is clamped up to 0.015 and then grows by up to 32%
		// at peak impact.
		float coreThickness = Mth.clamp(width * 0.020F, 0.015F, 0.064F) * (1.0F + impact * 0.32F);
		Vector3f previous = null;
		// Runs to flames inclusive and uses the wrapped index, so the last point repeats the first
		// exactly (same angle, jitter and height) and the ring closes.
		for (int segment = 0; segment <= flames; segment++) {
			int wrapped = segment % flames;
			float angle = bodyYaw + (wrapped * Mth.TWO_PI / flames);
			float jitter = Mth.sin(wrapped * 2.91F + (float) now * 0.13F) * baseRadius * 0.055F;
			Vector3f current = new Vector3f(
				Mth.cos(angle) * (baseRadius + jitter),
				height * (0.035F + (wrapped & 1) * 0.018F),
				Mth.sin(angle) * (baseRadius + jitter)
			);
			// Segment 0 only seeds previous. Skipping every fifth segment (5, 10, 15, 20) leaves
			// gaps, which makes the ring dashed.
			if (previous != null && segment % 5 != 0) {
				boolean gold = (segment & 1) == 0;
				drawEliteEnergy(elitePose, beam, previous, current, coreThickness * 0.72F, gold, alpha * 0.74F);
			}
			previous = current;
		}
		for (int flame = 0; flame < flames; flame++) {
			// Mixes the colour pattern: with 12 flames, flames 0, 1, 4, 7 and 10 use the gold UV
			// and the rest use purple.
			boolean gold = flame % 3 == 1 || flame % 7 == 0;
			float angle = bodyYaw + (flame * Mth.TWO_PI / flames) + Mth.sin((float) now * 0.055F + flame * 1.71F) * 0.075F;
			// Each flame's root bobs on its own 0..1 cycle. The speed varies with flame % 4 and
			// the start is offset by flame·0.173, so roots move out of step.
			float phase = Mth.positiveModulo((float) now * (0.020F + (flame % 4) * 0.002F) + flame * 0.173F, 1.0F);
			float flameHeight = height * (0.42F + (flame % 5) * 0.075F + impact * 0.24F);
			float rootY = height * (0.025F + phase * 0.045F);
			float radius = baseRadius * (0.94F + (flame % 3) * 0.045F);
			Vector3f root = new Vector3f(Mth.cos(angle) * radius, rootY, Mth.sin(angle) * radius);
			Vector3f last = root;
			// Six segments climb from the root. taper = 1 - t shrinks thickness from 1.34x to
			// 0.42x coreThickness and alpha from 0.94x to 0.42x toward the tip.
			for (int segment = 1; segment <= 6; segment++) {
				float t = segment / 6.0F;
				float taper = 1.0F - t;
				float sideJolt = Mth.sin(flame * 13.7F + segment * 3.3F + (float) now * 0.1168F) * baseRadius * (0.105F + t * 0.070F);
				float radialKick = t * baseRadius * (0.100F + (flame & 1) * 0.045F);
				// Dividing the sideways jolt by the radius turns a lateral distance into an angle
				// (arc length over radius). The wiggle is then about the same width on small and
				// large mobs.
				float segmentAngle = angle + sideJolt / Math.max(0.1F, baseRadius);
				Vector3f next = new Vector3f(
					Mth.cos(segmentAngle) * (radius + radialKick),
					rootY + flameHeight * t + Mth.sin(flame + segment * 2.2F) * height * 0.012F,
					Mth.sin(segmentAngle) * (radius + radialKick)
				);
				drawEliteEnergy(elitePose, beam, last, next, coreThickness * (0.42F + taper * 0.92F), gold, alpha * (0.42F + taper * 0.52F));
				last = next;
			}
		}
		// Shards appear only while a hit is active and impact is above 0.01, which excludes its
		// first and last instants.
		if (impact > 0.01F) {
			for (int shard = 0; shard < 10; shard++) {
				boolean gold = (shard & 1) == 0;
				// The entity id offsets the shard angles, so two elites hit at once don't show the
				// same pattern.
				float angle = bodyYaw + (shard * Mth.TWO_PI / 10.0F) + entity.getId() * 0.21F;
				float y = height * (0.18F + (shard % 5) * 0.15F);
				Vector3f start = new Vector3f(Mth.cos(angle) * baseRadius * 0.92F, y, Mth.sin(angle) * baseRadius * 0.92F);
				Vector3f kink = new Vector3f(Mth.cos(angle + 0.18F) * baseRadius * (1.20F + impact * 0.20F), y + height * 0.08F, Mth.sin(angle + 0.18F) * baseRadius * (1.20F + impact * 0.20F));
				Vector3f end = new Vector3f(Mth.cos(angle - 0.07F) * baseRadius * (1.48F + impact * 0.32F), y + height * 0.16F, Mth.sin(angle - 0.07F) * baseRadius * (1.48F + impact * 0.32F));
				// Each shard is two beams that bend at a kink; the outer part is thinner and
				// slightly more transparent.
				drawEliteEnergy(elitePose, beam, start, kink, coreThickness * 0.92F, gold, impact);
				drawEliteEnergy(elitePose, beam, kink, end, coreThickness * 0.58F, gold, impact * 0.88F);
			}
		}
		poseStack.popPose();
	}

	/**
	 * Draws each segment twice: a halo at 2.25x thickness and 14% alpha, then the core. Example:
	 * alpha 0.76 gives a halo alpha of about 0.106, which eliteVertex stores as 27 of 255.
	 */
	private static void drawEliteEnergy(PoseStack.Pose pose, VertexConsumer consumer, Vector3f start, Vector3f end, float thickness, boolean gold, float alpha) {
		float u = gold ? ELITE_GOLD_U : ELITE_PURPLE_U;
		float v = gold ? ELITE_GOLD_V : ELITE_PURPLE_V;
		drawEliteTexturedBeam(pose, consumer, start, end, thickness * 2.25F, u, v, alpha * 0.14F);
		drawEliteTexturedBeam(pose, consumer, start, end, thickness, u, v, alpha);
	}

	/**
	 * A beam is two quads crossed along the segment so it looks solid from most angles. sideA is
	 * the direction crossed with world up, falling back to the X axis when the segment is nearly
	 * vertical, and sideB is perpendicular to both. Beams that are too thin or too faint are
	 * dropped before any vertices are written.
	 */
	private static void drawEliteTexturedBeam(PoseStack.Pose pose, VertexConsumer consumer, Vector3f start, Vector3f end, float thickness, float u, float v, float alpha) {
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
		drawEliteTexturedQuad(pose, consumer, start, end, sideA, u, v, alpha);
		drawEliteTexturedQuad(pose, consumer, start, end, sideB, u, v, alpha);
	}

	/**
	 * Emits the four corners in order around the quad: start+side, start-side, end-side, end+side.
	 */
	private static void drawEliteTexturedQuad(PoseStack.Pose pose, VertexConsumer consumer, Vector3f start, Vector3f end, Vector3f side, float u, float v, float alpha) {
		eliteVertex(pose, consumer, new Vector3f(start).add(side), u, v, alpha);
		eliteVertex(pose, consumer, new Vector3f(start).sub(side), u, v, alpha);
		eliteVertex(pose, consumer, new Vector3f(end).sub(side), u, v, alpha);
		eliteVertex(pose, consumer, new Vector3f(end).add(side), u, v, alpha);
	}

	/**
	 * Uses a near-white vertex colour, a fixed upward normal and ELITE_PACKED_LIGHT. Alpha is
	 * converted from 0..1 to 0..255 with rounding and clamping, so 1.4 becomes 255.
	 */
	private static void eliteVertex(PoseStack.Pose pose, VertexConsumer consumer, Vector3f point, float u, float v, float alpha) {
		consumer.addVertex(pose, point.x, point.y, point.z)
			.setColor(246, 246, 246, Mth.clamp(Math.round(alpha * 255.0F), 0, 255))
			.setUv(u, v)
			.setOverlay(OverlayTexture.NO_OVERLAY)
			.setLight(ELITE_PACKED_LIGHT)
			.setNormal(pose, 0.0F, 1.0F, 0.0F);
	}

	private static void renderEliteGlowPulses(float rotation, float turns, float radius, float lower, float upper, float ribbonThickness, double now, PoseStack.Pose pose, VertexConsumer consumer, float alpha) {
		for (int index = 0; index < 7; index++) {
			int strand = index & 1;
			float t = Mth.positiveModulo((float) now * (0.010F + (index % 3) * 0.0015F) + index * 0.157F, 1.0F);
			float firstT = Math.max(0.0F, t - 0.022F);
			float secondT = Math.min(1.0F, t + 0.022F);
			Vector3f first = eliteHelixPoint(firstT, strand, rotation, turns, radius, lower, upper, now);
			Vector3f second = eliteHelixPoint(secondT, strand, rotation, turns, radius, lower, upper, now);
			float u = strand == 0 ? ELITE_PURPLE_U : ELITE_GOLD_U;
			float v = strand == 0 ? ELITE_PURPLE_V : ELITE_GOLD_V;
			drawTexturedBeam(pose, consumer, first, second, ribbonThickness * 4.4F, u, v, alpha * 0.10F);
			drawTexturedBeam(pose, consumer, first, second, ribbonThickness * 2.7F, u, v, alpha * 0.24F);
			drawTexturedBeam(pose, consumer, first, second, ribbonThickness * 1.35F, u, v, alpha * 0.92F);
		}
	}

	private static Vector3f eliteHelixPoint(float t, int strand, float rotation, float turns, float radius, float lower, float upper, double now) {
		float angle = rotation + (strand * Mth.PI) + (t * Mth.TWO_PI * turns);
		float breathing = 1.0F + Mth.sin(t * Mth.PI * 4.0F + (float) now * 0.090F) * 0.035F;
		float flicker = (float) now * 0.145F;
		float angularJolt = Mth.sin(t * 91.0F + strand * 2.7F + flicker) * 0.105F
			+ Mth.sin(t * 43.0F + strand * 4.1F - flicker * 0.37F) * 0.052F;
		float radialJolt = 1.0F + Mth.sin(t * 117.0F + strand * 1.9F + flicker) * 0.075F
			+ Mth.sin(t * 59.0F - strand * 3.2F) * 0.035F;
		float verticalJolt = Mth.sin(t * 79.0F + strand * 3.4F + flicker) * (upper - lower) * 0.012F;
		angle += angularJolt;
		return new Vector3f(
			Mth.cos(angle) * radius * breathing * radialJolt,
			Mth.lerp(t, lower, upper) + verticalJolt,
			Mth.sin(angle) * radius * breathing * radialJolt
		);
	}

	private static void renderEliteNodes(LivingEntity entity, float rotation, float turns, float helixRadius, float lower, float upper, float width, VertexConsumer consumer, PoseStack.Pose pose, float alpha, float impact) {
		int count = 0;
		for (String tag : NODE_TAGS) {
			if (!"Elite".equals(tag) && ClientModifierCache.has(entity.getId(), tag)) {
				count++;
			}
		}
		if (count == 0) {
			return;
		}
		int visible = Math.min(count, 4);
		int current = 0;
		for (int index = 0; index < NODE_TAGS.length && current < visible; index++) {
			if ("Elite".equals(NODE_TAGS[index]) || !ClientModifierCache.has(entity.getId(), NODE_TAGS[index])) {
				continue;
			}
			float t = (current + 1.0F) / (visible + 1.0F);
			int strand = current & 1;
			float angle = rotation + (strand * Mth.PI) + (t * Mth.TWO_PI * turns);
			Vec3 radial = new Vec3(Mth.cos(angle), 0.0D, Mth.sin(angle));
			Vec3 tangent = new Vec3(-Mth.sin(angle), 0.0D, Mth.cos(angle));
			float size = Mth.clamp(width * 0.060F, 0.045F, 0.140F) * (1.0F + impact * 0.34F);
			Vec3 center = radial.scale(helixRadius + size * 0.18F).add(0.0D, Mth.lerp(t, lower, upper), 0.0D);
			Vec3 vertical = new Vec3(0.0D, size, 0.0D);
			Vec3 horizontal = tangent.scale(size);
			Vector3f top = vec(center.add(vertical));
			Vector3f right = vec(center.add(horizontal));
			Vector3f bottom = vec(center.subtract(vertical));
			Vector3f left = vec(center.subtract(horizontal));
			float u = strand == 0 ? ELITE_PURPLE_U : ELITE_GOLD_U;
			float v = strand == 0 ? ELITE_PURPLE_V : ELITE_GOLD_V;
			drawTexturedBeam(pose, consumer, top, right, size * 0.28F, u, v, alpha);
			drawTexturedBeam(pose, consumer, right, bottom, size * 0.28F, u, v, alpha);
			drawTexturedBeam(pose, consumer, bottom, left, size * 0.28F, u, v, alpha);
			drawTexturedBeam(pose, consumer, left, top, size * 0.28F, u, v, alpha);
			current++;
		}
	}

	/**
	 * Re-renders the whole entity about 2% larger, as a pulsing shell around the model. pulse
	 * swings between 1.017 and 1.027, phase-shifted by the entity id.
	 */
	private static void renderGoldenShell(Minecraft minecraft, LivingEntity entity, float partialTick, double now, Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers) {
		Vec3 position = entity.getPosition(partialTick);
		float pulse = 1.022F + Mth.sin((float) now * 0.12F + entity.getId()) * 0.005F;
		// Re-renders the entity slightly enlarged with a translucent gold tint. Its own render type is
		// usually cutout, which does not blend, so the shell goes through a translucent one.
		EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
		RenderType shellType = RenderType.entityTranslucent(dispatcher.getRenderer(entity).getTextureLocation(entity));
		// The lambda ignores the render type each model part asks for and sends every part to
		// shellType, wrapped to tint it. Note the constructor order: alpha 0.30, red 1.0, green
		// 0.69, blue 0.12.
		MultiBufferSource shellBuffer = renderType -> new TintAlphaVertexConsumer(buffers.getBuffer(shellType), 0.30F, 1.0F, 0.69F, 0.12F);
		poseStack.pushPose();
		poseStack.translate(position.x - camera.x, position.y - camera.y, position.z - camera.z);
		poseStack.scale(pulse, pulse, pulse);
		// Renders at offset zero because the pose already sits at the interpolated position, and
		// at full brightness so the shell glows regardless of world light.
		dispatcher.render(entity, 0.0D, 0.0D, 0.0D, entity.getYRot(), partialTick, poseStack, shellBuffer, LightTexture.FULL_BRIGHT);
		poseStack.popPose();
	}

	/**
	 * Throws 14 shard items outward from the stored origin. Radius grows linearly with progress,
	 * and height follows a rise-then-fall parabola. Example for index 0 with height 1.8 at
	 * progress 1: 0.324 + 0.40 - 0.32 = 0.404 blocks above the origin.
	 */
	private static void renderGoldenBurst(GoldenBurst burst, double now, Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer, ClientLevel level) {
		float progress = progress(burst.startTick(), burst.duration(), now);
		// Keeps full alpha until progress passes about 0.39, where (1 - p)·1.65 drops below 1,
		// then fades linearly to 0 at the end.
		float fade = Mth.clamp((1.0F - progress) * 1.65F, 0.0F, 1.0F);
		ItemStack shard = new ItemStack(ModItems.GOLDEN_SHARD_VISUAL.get());
		// Example: width 0.8 gives 0.20 + 0.096 = 0.296, inside the 0.23..0.72 clamp.
		float baseScale = Mth.clamp(0.20F + burst.width() * 0.12F, 0.23F, 0.72F);
		for (int index = 0; index < 14; index++) {
			// 2.399963 rad is the golden angle, which spreads the 14 directions unevenly enough to
			// avoid visible spokes. The startTick term rotates the whole pattern differently for
			// each burst.
			float angle = index * 2.399963F + (float) burst.startTick() * 0.17F;
			float speed = 0.65F + (index % 4) * 0.12F;
			float radius = burst.width() * 0.24F + progress * (burst.width() * speed + 0.55F);
			double y = burst.height() * (0.18F + (index % 5) * 0.15F) + progress * (0.40F + (index % 3) * 0.22F) - progress * progress * (0.32F + (index % 2) * 0.18F);
			Vec3 point = burst.origin().add(Mth.cos(angle) * radius, y, Mth.sin(angle) * radius);
			poseStack.pushPose();
			poseStack.translate(point.x - camera.x, point.y - camera.y, point.z - camera.z);
			// Applying the camera orientation turns each shard to face the viewer before it is
			// spun about its own Z axis.
			poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
			poseStack.mulPose(Axis.ZP.rotationDegrees(index * 31.0F + progress * 340.0F));
			float scale = baseScale * (1.0F - progress * 0.28F);
			poseStack.scale(scale, scale, scale);
			// The seed index·97 gives each shard its own value for any randomness in the item
			// model.
			itemRenderer.renderStatic(shard, ItemDisplayContext.FIXED, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, poseStack, alphaSource(buffers, fade), level, index * 97);
			poseStack.popPose();
		}
	}

	/**
	 * Draws a floating eye above and behind the entity, four crystal fragments orbiting it, and,
	 * while a cast record exists and its target is alive, a wavy beam from the eye to an orb that
	 * travels toward the target.
	 */
	private static void renderCursed(ClientLevel level, LivingEntity entity, float partialTick, double now, Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer) {
		Vec3 eye = cursedEyePoint(entity, partialTick);
		CursedCast cast = CURSED_CASTS.get(entity.getId());
		float castAge = cast == null ? 0.0F : (float) Math.max(0.0D, now - cast.startTick());
		// castOpen climbs from 0 to 1 over about 5.6 units (1 / 0.18) after a cast starts.
		float castOpen = cast == null ? 0.0F : Mth.clamp(castAge * 0.18F, 0.0F, 1.0F);
		// When idle, the eye's openness wavers between 0.47 and 0.61; each entity is phase-shifted
		// by its id.
		float idleBlink = 0.54F + Mth.sin((float) now * 0.055F + entity.getId() * 0.73F) * 0.070F;
		// openness becomes the vertical scale below, so the eye looks half-shut at rest and fully
		// open once a cast has run for about 5.6 units.
		float openness = Mth.lerp(castOpen, idleBlink, 1.0F);
		float pulse = cast == null ? 0.0F : 0.5F + 0.5F * Mth.sin(castAge * 0.65F);
		// Example: width 0.6 gives 0.42 + 0.114 = 0.534.
		float scale = Mth.clamp(0.42F + entity.getBbWidth() * 0.19F, 0.50F, 1.18F);
		ItemStack eyeItem = new ItemStack(ModItems.CURSED_EYE_VISUAL.get());
		// The eye is stretched non-uniformly: width swells up to 8% with the cast pulse, height
		// follows openness, and it rocks ±3.5 degrees.
		renderBillboardItemScaled(entity, eyeItem, eye, scale * (1.0F + pulse * 0.08F), scale * openness, 0.91F, Mth.sin((float) now * 0.035F + entity.getId()) * 3.5F, camera, poseStack, buffers, itemRenderer, LightTexture.FULL_BRIGHT, entity.getId() * 83);
		renderEyeFragments(entity, eye, scale, castOpen, now, camera, poseStack, buffers, itemRenderer);
		if (cast != null) {
			Entity targetEntity = level.getEntity(cast.targetId());
			if (targetEntity instanceof LivingEntity target && target.isAlive()) {
				renderCurseCast(entity, target, eye, cast, now, partialTick, camera, poseStack, buffers, itemRenderer, eyeItem);
			}
		}
	}

	/**
	 * Forward is (-sin yaw, 0, cos yaw), so back points away from where the mob is looking.
	 * Example: width 0.6 and height 1.8 put the eye 0.235 blocks behind the centre and 2.0 blocks
	 * up (lift is 0.144, clamped to 0.2).
	 */
	private static Vec3 cursedEyePoint(LivingEntity entity, float partialTick) {
		Vec3 position = entity.getPosition(partialTick);
		float yaw = entity.getViewYRot(partialTick) * Mth.DEG_TO_RAD;
		Vec3 forward = new Vec3(-Mth.sin(yaw), 0.0D, Mth.cos(yaw));
		Vec3 back = forward.scale(-1.0D);
		float width = Math.max(0.55F, entity.getBbWidth());
		float height = Math.max(0.90F, entity.getBbHeight());
		float lift = Mth.clamp(width * 0.24F, 0.20F, 0.72F);
		return position.add(back.scale(width * 0.30F + 0.055F)).add(0.0D, height + lift, 0.0D);
	}

	/**
	 * Places four fragments 90 degrees apart on a flattened loop (62% as tall as wide) in the
	 * world X/Y plane around the eye. Even indices circle one way and odd indices the other, and a
	 * small Z wobble adds depth.
	 */
	private static void renderEyeFragments(LivingEntity entity, Vec3 eye, float eyeScale, float castOpen, double now, Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer) {
		ItemStack shard = new ItemStack(ModItems.CURSED_CRYSTAL_BODY_VISUAL.get());
		float spread = eyeScale * (0.46F + castOpen * 0.15F);
		float shardScale = eyeScale * 0.22F;
		for (int index = 0; index < 4; index++) {
			float angle = index * Mth.HALF_PI + (float) now * (index % 2 == 0 ? 0.018F : -0.014F) + entity.getId() * 0.21F;
			Vec3 point = eye.add(
				Mth.cos(angle) * spread,
				Mth.sin(angle) * spread * 0.62F,
				Mth.sin(angle * 1.7F) * eyeScale * 0.055F
			);
			// The spread widens by 15% of eyeScale and alpha rises from 0.68 to 0.92 as the eye
			// opens.
			renderBillboardItem(entity, shard, point, shardScale, 0.68F + castOpen * 0.24F, angle * Mth.RAD_TO_DEG + (float) now * 1.7F, camera, poseStack, buffers, itemRenderer, LightTexture.FULL_BRIGHT, entity.getId() * 97 + index);
		}
	}

	/**
	 * travel = age·0.22 / initialDistance, so the orb covers about 0.22 blocks per unit whatever
	 * the range; a 6-block cast arrives after about 27 units. 1 - (1 - t)² then eases it out, fast
	 * at first and slowing on arrival.
	 */
	private static void renderCurseCast(LivingEntity source, LivingEntity target, Vec3 eye, CursedCast cast, double now, float partialTick, Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer, ItemStack eyeItem) {
		double age = Math.max(0.0D, now - cast.startTick());
		float travel = Mth.clamp((float) (age * 0.22D / cast.initialDistance()), 0.0F, 1.0F);
		travel = 1.0F - (1.0F - travel) * (1.0F - travel);
		Vec3 targetPoint = target.getPosition(partialTick).add(0.0D, target.getBbHeight() * 0.55F, 0.0D);
		// The orb follows a straight line from eye to target chest, lifted by up to 0.28 blocks at
		// mid-flight by sin(travel·π).
		Vec3 orb = eye.lerp(targetPoint, travel).add(0.0D, Mth.sin(travel * Mth.PI) * 0.28F, 0.0D);
		// The beam is built in eye-local coordinates and ends at the current orb, so it grows with
		// the orb instead of spanning the full distance at once.
		Vec3 delta = orb.subtract(eye);
		poseStack.pushPose();
		poseStack.translate(eye.x - camera.x, eye.y - camera.y, eye.z - camera.z);
		Matrix4f matrix = poseStack.last().pose();
		VertexConsumer consumer = buffers.getBuffer(RenderType.lightning());
		Vector3f previous = new Vector3f();
		// Ten segments start at the eye. The sideways wave grows from 0.25x near the eye to 1.25x
		// at the orb. Each segment is drawn twice, a wider dark-toned beam and then a thin bright
		// core, in the colour-only lightning render type.
		for (int segment = 1; segment <= 10; segment++) {
			float t = segment / 10.0F;
			float wave = Mth.sin(t * Mth.PI * 4.0F + (float) age * 0.42F) * 0.065F * (0.25F + t);
			Vector3f next = new Vector3f((float) delta.x * t + wave, (float) delta.y * t + Mth.cos(t * Mth.PI * 3.0F + (float) age * 0.31F) * 0.035F, (float) delta.z * t - wave * 0.72F);
			drawBeam(matrix, consumer, previous, next, 0.014F, 0.08F, 0.0F, 0.12F, 0.76F);
			drawBeam(matrix, consumer, previous, next, 0.007F, 0.78F, 0.08F, 1.0F, 0.90F);
			previous = next;
		}
		poseStack.popPose();
		float orbScale = Mth.clamp(0.18F + source.getBbWidth() * 0.05F, 0.20F, 0.42F);
		// The orb reuses the eye item, squashed to 62% height and spun 18 degrees per unit of age.
		renderBillboardItemScaled(source, eyeItem, orb, orbScale, orbScale * 0.62F, 0.94F, (float) age * 18.0F, camera, poseStack, buffers, itemRenderer, LightTexture.FULL_BRIGHT, source.getId() * 89 + 1);
	}

	/**
	 * Draws on the cursed target, not the caster that keys the record. If the target has gone, the
	 * record just waits for expiry in render.
	 */
	private static void renderCurseHit(ClientLevel level, CurseHit hit, double now, Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer) {
		Entity entity = level.getEntity(hit.targetId());
		if (!(entity instanceof LivingEntity target) || target.isRemoved()) {
			return;
		}
		float progress = progress(hit.startTick(), hit.duration(), now);
		// appear reaches 1 at progress 0.2 and grows the glyph by up to 42%. fade stays at 1 until
		// progress is about 0.41 (1 - 1/1.7), then falls to 0.
		float appear = Mth.clamp(progress * 5.0F, 0.0F, 1.0F);
		float fade = Mth.clamp((1.0F - progress) * 1.70F, 0.0F, 1.0F);
		float scale = Mth.clamp(0.33F + target.getBbWidth() * 0.12F, 0.39F, 0.88F) * (0.72F + appear * 0.42F);
		// Roll 0 and 1 select specific glyphs; default covers 2, the only other value trigger
		// allows.
		ItemStack glyph = switch (hit.roll()) {
			case 0 -> new ItemStack(ModItems.CURSE_GLYPH_WEAKNESS_VISUAL.get());
			case 1 -> new ItemStack(ModItems.CURSE_GLYPH_SLOWNESS_VISUAL.get());
			default -> new ItemStack(ModItems.CURSE_GLYPH_DARKNESS_VISUAL.get());
		};
		Vec3 glyphPoint = target.position().add(0.0D, target.getBbHeight() * 0.66F + Mth.sin(progress * Mth.PI) * 0.08F, 0.0D);
		renderBillboardItem(target, glyph, glyphPoint, scale * 0.72F, fade * 0.86F, 0.0F, camera, poseStack, buffers, itemRenderer, LightTexture.FULL_BRIGHT, target.getId() * 103 + hit.roll());
		ItemStack closingEye = new ItemStack(ModItems.CURSED_EYE_VISUAL.get());
		float eyeScale = Mth.clamp(0.34F + target.getBbWidth() * 0.10F, 0.39F, 0.78F);
		// closing has a floor of 0.10, so the eye flattens to a sliver but never vanishes before
		// fade hides it. It reaches the floor at progress about 0.93.
		float closing = Mth.clamp((1.0F - progress) * 1.45F, 0.10F, 1.0F);
		Vec3 eyePoint = target.position().add(0.0D, target.getBbHeight() + 0.24F + Mth.sin(progress * Mth.PI) * 0.10F, 0.0D);
		renderBillboardItemScaled(target, closingEye, eyePoint, eyeScale, eyeScale * closing, fade, 0.0F, camera, poseStack, buffers, itemRenderer, LightTexture.FULL_BRIGHT, target.getId() * 103 + 17);
	}

	/**
	 * Builds a crown from boxes in a pose above the head. The pose is translated, turned by
	 * -headYaw, tilted by a tenth of the clamped head pitch plus 5.5 degrees while the mob is
	 * aggressive, and scaled by 0.82. The front face is built here; renderLeaderCrownFace reuses
	 * that pose for the other three sides. An expanding ground ring follows while a pulse record
	 * exists.
	 */
	private static void renderLeader(LivingEntity entity, float partialTick, double now, Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer) {
		Vec3 position = entity.getPosition(partialTick);
		float width = Math.max(0.55F, entity.getBbWidth());
		float height = Math.max(0.90F, entity.getBbHeight());
		float headYaw = entity.getViewYRot(partialTick);
		float headPitch = Mth.clamp(entity.getViewXRot(partialTick), -25.0F, 25.0F);
		// Example: width 0.6 gives radius 0.282, clamped to 0.33. Thickness is then 0.066, clamped
		// to 0.068, and baseHeight is 0.0966.
		float radius = Mth.clamp(width * 0.47F, 0.33F, 1.24F);
		float bob = Mth.sin((float) now * 0.14F + entity.getId()) * 0.025F;
		boolean commanding = entity instanceof Mob mob && mob.isAggressive();
		float tilt = commanding ? 5.5F : 0.0F;
		float thickness = Mth.clamp(radius * 0.20F, 0.068F, 0.190F);
		float baseHeight = thickness * 1.42F;
		Vec3 crownCenter = position.add(0.0D, height + 0.075F + bob, 0.0D);
		poseStack.pushPose();
		poseStack.translate(crownCenter.x - camera.x, crownCenter.y - camera.y, crownCenter.z - camera.z);
		poseStack.mulPose(Axis.YP.rotationDegrees(-headYaw));
		poseStack.mulPose(Axis.XP.rotationDegrees(headPitch * 0.10F + tilt));
		poseStack.scale(0.82F, 0.82F, 0.82F);
		PoseStack.Pose crownPose = poseStack.last();
		VertexConsumer crown = buffers.getBuffer(RenderType.entityTranslucent(LEADER_MATERIAL));
		// These four boxes form the square band: front wall, back wall, and left and right walls
		// set between them. The next two add a raised rim and a plate on the front.
		drawLeaderBox(crownPose, crown, -radius, 0.0F, radius - thickness, radius, baseHeight, radius + thickness * 0.48F, false, 0.98F);
		drawLeaderBox(crownPose, crown, -radius, 0.0F, -radius, radius, baseHeight * 0.94F, -radius + thickness, false, 0.94F);
		drawLeaderBox(crownPose, crown, -radius, 0.0F, -radius + thickness, -radius + thickness, baseHeight * 0.96F, radius - thickness, false, 0.96F);
		drawLeaderBox(crownPose, crown, radius - thickness, 0.0F, -radius + thickness, radius, baseHeight * 0.96F, radius - thickness, false, 0.96F);
		drawLeaderBox(crownPose, crown, -radius * 0.98F, baseHeight * 0.62F, radius, radius * 0.98F, baseHeight * 1.16F, radius + thickness * 0.62F, false, 0.98F);
		drawLeaderBox(crownPose, crown, -radius * 0.72F, baseHeight * 1.02F, radius + thickness * 0.08F, radius * 0.72F, baseHeight * 1.30F, radius + thickness * 0.66F, false, 0.98F);
		float frontZ = radius - thickness * 0.42F;
		float crossWidth = thickness * 0.92F;
		// Five crosses run across the front, tallest in the middle (1.08x radius) and shortest at
		// the ends (0.40x radius).
		drawLeaderCross(crownPose, crown, -radius * 0.88F, frontZ, crossWidth * 0.86F, baseHeight * 1.06F, radius * 0.40F, 0.92F);
		drawLeaderCross(crownPose, crown, -radius * 0.46F, frontZ, crossWidth, baseHeight * 1.10F, radius * 0.70F, 0.98F);
		drawLeaderCross(crownPose, crown, 0.0F, frontZ, crossWidth * 1.16F, baseHeight * 1.12F, radius * 1.08F, 1.0F);
		drawLeaderCross(crownPose, crown, radius * 0.46F, frontZ, crossWidth, baseHeight * 1.10F, radius * 0.70F, 0.98F);
		drawLeaderCross(crownPose, crown, radius * 0.88F, frontZ, crossWidth * 0.86F, baseHeight * 1.06F, radius * 0.40F, 0.92F);
		float gemHalf = Mth.clamp(radius * 0.115F, 0.050F, 0.150F);
		float gemY0 = baseHeight * 0.24F;
		float gemY1 = baseHeight * 1.02F;
		// Each gem samples its own texture, so it needs its own buffer from the buffer source.
		drawLeaderGemBox(crownPose, buffers.getBuffer(RenderType.entityTranslucent(LEADER_MATERIAL)), -radius * 0.46F - gemHalf, gemY0, radius + thickness * 0.50F, -radius * 0.46F + gemHalf, gemY1, radius + thickness * 0.92F, LEADER_RED_U, LEADER_RED_V, 1.0F);
		drawLeaderGemBox(crownPose, buffers.getBuffer(RenderType.entityTranslucent(LEADER_BLUE_MATERIAL)), -gemHalf * 1.16F, gemY0 - gemHalf * 0.10F, radius + thickness * 0.50F, gemHalf * 1.16F, gemY1 + gemHalf * 0.25F, radius + thickness * 1.02F, LEADER_BLUE_U, LEADER_BLUE_V, 1.0F);
		drawLeaderGemBox(crownPose, buffers.getBuffer(RenderType.entityTranslucent(LEADER_GREEN_MATERIAL)), radius * 0.46F - gemHalf, gemY0, radius + thickness * 0.50F, radius * 0.46F + gemHalf, gemY1, radius + thickness * 0.92F, LEADER_GREEN_U, LEADER_GREEN_V, 1.0F);
		// Fetched again after the gem calls: in the vanilla buffer source, asking for a different
		// render type can finish the earlier one's buffer, so the old gold consumer isn't reused.
		crown = buffers.getBuffer(RenderType.entityTranslucent(LEADER_MATERIAL));
		float studHalf = thickness * 0.22F;
		// Five studs sit along the base at x = -0.41r, -0.205r, 0, 0.205r and 0.41r, in front of
		// the band.
		for (int studIndex = -2; studIndex <= 2; studIndex++) {
			float studX = studIndex * radius * 0.205F;
			drawLeaderBox(crownPose, crown, studX - studHalf, baseHeight * 0.08F, radius + thickness * 0.48F, studX + studHalf, baseHeight * 0.34F, radius + thickness * 0.80F, false, 0.94F);
		}
		float bezel = gemHalf * 0.26F;
		// Narrow bezel strips frame each of the three front gems on its left and right.
		for (float gemX : new float[] {-radius * 0.46F, 0.0F, radius * 0.46F}) {
			drawLeaderBox(crownPose, crown, gemX - gemHalf - bezel, gemY0 - bezel, radius + thickness * 0.40F, gemX - gemHalf, gemY1 + bezel, radius + thickness * 0.76F, false, 0.98F);
			drawLeaderBox(crownPose, crown, gemX + gemHalf, gemY0 - bezel, radius + thickness * 0.40F, gemX + gemHalf + bezel, gemY1 + bezel, radius + thickness * 0.76F, false, 0.98F);
		}
		// Each call rotates the same face geometry to the left, right or back of the crown and
		// gives that side its own gem texture and UV.
		renderLeaderCrownFace(poseStack, buffers, radius, thickness, baseHeight, 90.0F, LEADER_GREEN_MATERIAL, LEADER_GREEN_U, LEADER_GREEN_V);
		renderLeaderCrownFace(poseStack, buffers, radius, thickness, baseHeight, -90.0F, LEADER_MATERIAL, LEADER_RED_U, LEADER_RED_V);
		renderLeaderCrownFace(poseStack, buffers, radius, thickness, baseHeight, 180.0F, LEADER_BLUE_MATERIAL, LEADER_BLUE_U, LEADER_BLUE_V);
		poseStack.popPose();
		TimedVisual pulse = LEADER_PULSES.get(entity.getId());
		if (pulse != null) {
			float progress = progress(pulse, now);
			float fade = Mth.clamp((1.0F - progress) * 1.70F, 0.0F, 1.0F);
			// The wave grows from 0.28 to 0.28 plus 55% of the configured aura radius, clamped to
			// 1.8..4.8. Example: a configured radius of 6 ends the ring at 0.28 + 3.3 = 3.58
			// blocks.
			float waveRadius = 0.28F + progress * Mth.clamp(Config.LEADER_AURA_RADIUS.get().floatValue() * 0.55F, 1.80F, 4.80F);
			// Drawn 0.035 above the feet in 36 segments. With redBase false, every fifth segment
			// uses the red UV and the rest gold.
			renderLeaderRing(position.add(0.0D, 0.035D, 0.0D), waveRadius, 36, 0.022F, fade * 0.72F, false, camera, poseStack, buffers);
		}
	}

	/**
	 * Pushes a Y rotation inside the crown's pose, so boxes built near z = radius land on another
	 * side of the crown. The gold consumer is fetched again after the gem box for the same reason
	 * as in renderLeader.
	 */
	private static void renderLeaderCrownFace(PoseStack poseStack, MultiBufferSource.BufferSource buffers, float radius, float thickness, float baseHeight, float rotationDegrees, ResourceLocation gemMaterial, float gemU, float gemV) {
		poseStack.pushPose();
		poseStack.mulPose(Axis.YP.rotationDegrees(rotationDegrees));
		PoseStack.Pose pose = poseStack.last();
		VertexConsumer gold = buffers.getBuffer(RenderType.entityTranslucent(LEADER_MATERIAL));
		float z = radius - thickness * 0.42F;
		float width = thickness * 0.66F;
		float faceBase = baseHeight * 0.76F;
		drawLeaderBox(pose, gold, -radius * 0.90F, faceBase, z, radius * 0.90F, baseHeight * 1.08F, z + thickness * 0.92F, false, 0.90F);
		drawLeaderCross(pose, gold, -radius * 0.56F, z, width, baseHeight * 0.90F, radius * 0.38F, 0.83F);
		drawLeaderCross(pose, gold, 0.0F, z, width * 1.05F, baseHeight * 0.90F, radius * 0.58F, 0.91F);
		drawLeaderCross(pose, gold, radius * 0.56F, z, width, baseHeight * 0.90F, radius * 0.38F, 0.83F);
		// The side gems are smaller than the front ones: radius·0.075 clamped to 0.032..0.100,
		// e.g. radius 0.33 gives 0.032.
		float gemHalf = Mth.clamp(radius * 0.075F, 0.032F, 0.100F);
		drawLeaderGemBox(pose, buffers.getBuffer(RenderType.entityTranslucent(gemMaterial)), -gemHalf, baseHeight * 0.28F, radius + thickness * 0.28F, gemHalf, baseHeight * 0.86F, radius + thickness * 0.76F, gemU, gemV, 0.94F);
		gold = buffers.getBuffer(RenderType.entityTranslucent(LEADER_MATERIAL));
		float bezel = gemHalf * 0.30F;
		drawLeaderBox(pose, gold, -gemHalf - bezel, baseHeight * 0.22F, radius + thickness * 0.18F, -gemHalf, baseHeight * 0.93F, radius + thickness * 0.62F, false, 0.88F);
		drawLeaderBox(pose, gold, gemHalf, baseHeight * 0.22F, radius + thickness * 0.18F, gemHalf + bezel, baseHeight * 0.93F, radius + thickness * 0.62F, false, 0.88F);
		float stud = thickness * 0.42F;
		drawLeaderBox(pose, gold, -radius + stud * 0.20F, baseHeight * 0.18F, radius, -radius + stud * 1.20F, baseHeight * 1.08F + stud, radius + stud, false, 0.88F);
		drawLeaderBox(pose, gold, radius - stud * 1.20F, baseHeight * 0.18F, radius, radius - stud * 0.20F, baseHeight * 1.08F + stud, radius + stud, false, 0.88F);
		poseStack.popPose();
	}

	/**
	 * Draws a ground beam from the leader's feet to the ally's feet, then a ring under the ally.
	 * It draws nothing if either entity is missing or removed; the record stays until it expires.
	 */
	private static void renderLeaderLink(ClientLevel level, LeaderLink link, double now, float partialTick, Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers) {
		Entity sourceEntity = level.getEntity(link.leaderId());
		Entity allyEntity = level.getEntity(link.allyId());
		if (!(sourceEntity instanceof LivingEntity leader) || !(allyEntity instanceof LivingEntity ally) || leader.isRemoved() || ally.isRemoved()) {
			return;
		}
		float progress = progress(link.startTick(), link.duration(), now);
		float fade = Mth.clamp((1.0F - progress) * 1.80F, 0.0F, 1.0F);
		Vec3 start = leader.getPosition(partialTick).add(0.0D, 0.045D, 0.0D);
		Vec3 end = ally.getPosition(partialTick).add(0.0D, 0.045D, 0.0D);
		Vec3 delta = end.subtract(start);
		poseStack.pushPose();
		poseStack.translate(start.x - camera.x, start.y - camera.y, start.z - camera.z);
		PoseStack.Pose leaderPose = poseStack.last();
		VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(LEADER_MATERIAL));
		Vector3f previous = new Vector3f();
		for (int segment = 1; segment <= 14; segment++) {
			float t = segment / 14.0F;
			// The zigzag moves x and z by opposite amounts, and its phase is seeded by allyId, so
			// each link keeps a stable shape from frame to frame.
			float wave = Mth.sin(t * Mth.PI * 4.0F + link.allyId() * 0.31F) * 0.055F;
			Vector3f next = new Vector3f((float) delta.x * t + wave, (float) delta.y * t + 0.012F + Mth.sin(t * Mth.PI) * 0.025F, (float) delta.z * t - wave);
			// A thicker gold pulse travels along the link as it ages.
			boolean pulse = Math.abs(t - progress) < 0.105F;
			// Segments within 0.105 of progress are drawn thicker and gold, while the rest stay
			// thin and red. At 14 segments that is about three segments, moving from leader to
			// ally over the 18 units.
			drawLeaderBeam(leaderPose, consumer, previous, next, pulse ? 0.034F : 0.014F, !pulse, fade * (pulse ? 0.95F : 0.68F));
			previous = next;
		}
		poseStack.popPose();
		float footPulse = Mth.sin(progress * Mth.PI);
		// The ally's ring is at least 0.2 blocks across and swells at mid-life. With redBase true
		// it is mostly red with every fifth segment gold.
		renderLeaderRing(end, Math.max(0.20F, ally.getBbWidth() * (0.31F + footPulse * 0.13F)), 18, 0.018F, fade * 0.76F, true, camera, poseStack, buffers);
	}

	/**
	 * Approximates a flat circle as a polygon of beam segments in the XZ plane around center. It
	 * skips the work when the ring would be invisible or has no size.
	 */
	private static void renderLeaderRing(Vec3 center, float radius, int segments, float thickness, float alpha, boolean redBase, Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers) {
		if (alpha <= 0.001F || radius <= 0.001F) {
			return;
		}
		poseStack.pushPose();
		poseStack.translate(center.x - camera.x, center.y - camera.y, center.z - camera.z);
		PoseStack.Pose pose = poseStack.last();
		VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(LEADER_MATERIAL));
		for (int index = 0; index < segments; index++) {
			float first = index * Mth.TWO_PI / segments;
			float second = (index + 1) * Mth.TWO_PI / segments;
			boolean red = redBase ? (index % 5) != 0 : (index % 5) == 0;
			drawLeaderBeam(pose, consumer, new Vector3f(Mth.cos(first) * radius, 0.0F, Mth.sin(first) * radius), new Vector3f(Mth.cos(second) * radius, 0.0F, Mth.sin(second) * radius), thickness, red, alpha);
		}
		poseStack.popPose();
	}

	private static void renderRing(Vec3 center, float radius, int segments, float thickness, float red, float green, float blue, float alpha, Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers) {
		if (alpha <= 0.001F || radius <= 0.001F) {
			return;
		}
		poseStack.pushPose();
		poseStack.translate(center.x - camera.x, center.y - camera.y, center.z - camera.z);
		Matrix4f matrix = poseStack.last().pose();
		VertexConsumer consumer = buffers.getBuffer(RenderType.lightning());
		for (int index = 0; index < segments; index++) {
			float first = index * Mth.TWO_PI / segments;
			float second = (index + 1) * Mth.TWO_PI / segments;
			drawBeam(matrix, consumer, new Vector3f(Mth.cos(first) * radius, 0.0F, Mth.sin(first) * radius), new Vector3f(Mth.cos(second) * radius, 0.0F, Mth.sin(second) * radius), thickness, red, green, blue, alpha);
		}
		poseStack.popPose();
	}

	private static void renderBillboardItem(LivingEntity entity, ItemStack stack, Vec3 point, float scale, float alpha, float rotationDegrees, Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer, int light, int seed) {
		renderBillboardItemScaled(entity, stack, point, scale, scale, alpha, rotationDegrees, camera, poseStack, buffers, itemRenderer, light, seed);
	}

	/**
	 * Z is scaled by the mean of X and Y so the item keeps some depth when squashed. The Z
	 * rotation is skipped when it is effectively zero.
	 */
	private static void renderBillboardItemScaled(LivingEntity entity, ItemStack stack, Vec3 point, float scaleX, float scaleY, float alpha, float rotationDegrees, Vec3 camera, PoseStack poseStack, MultiBufferSource.BufferSource buffers, ItemRenderer itemRenderer, int light, int seed) {
		poseStack.pushPose();
		poseStack.translate(point.x - camera.x, point.y - camera.y, point.z - camera.z);
		poseStack.mulPose(Minecraft.getInstance().getEntityRenderDispatcher().cameraOrientation());
		if (Math.abs(rotationDegrees) > 0.001F) {
			poseStack.mulPose(Axis.ZP.rotationDegrees(rotationDegrees));
		}
		poseStack.scale(scaleX, scaleY, (scaleX + scaleY) * 0.5F);
		// Renders through alphaSource so the item's own render types are kept but its alpha is
		// scaled. The entity's level and the seed go to the item renderer.
		itemRenderer.renderStatic(stack, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY, poseStack, alphaSource(buffers, alpha), entity.level(), seed);
		poseStack.popPose();
	}

	/**
	 * Wraps whatever buffer the item renderer asks for, multiplying alpha and leaving colour
	 * unchanged (all colour multipliers are 1).
	 */
	private static MultiBufferSource alphaSource(MultiBufferSource.BufferSource buffers, float alpha) {
		return renderType -> new TintAlphaVertexConsumer(buffers.getBuffer(renderType), alpha, 1.0F, 1.0F, 1.0F);
	}

	private static Vector3f vec(Vec3 value) {
		return new Vector3f((float) value.x, (float) value.y, (float) value.z);
	}

	private static void drawLeaderProng(PoseStack.Pose pose, VertexConsumer consumer, float centerX, float z, float width, float baseY, float height, float alpha) {
		float half = width * 0.5F;
		drawLeaderBox(pose, consumer, centerX - half, baseY, z, centerX + half, baseY + height, z + width, false, alpha);
		float capHalf = width * 0.68F;
		drawLeaderBox(pose, consumer, centerX - capHalf, baseY + height - width * 0.30F, z - width * 0.10F, centerX + capHalf, baseY + height + width * 0.22F, z + width * 1.10F, false, alpha);
	}

	/**
	 * A cross is three overlapping boxes: a vertical bar of depth 0.82x width, a horizontal arm
	 * 2.1x width wide at 64% of the height, and a cap at the top.
	 */
	private static void drawLeaderCross(PoseStack.Pose pose, VertexConsumer consumer, float centerX, float z, float width, float baseY, float height, float alpha) {
		float half = width * 0.5F;
		float depth = width * 0.82F;
		drawLeaderBox(pose, consumer, centerX - half, baseY, z, centerX + half, baseY + height, z + depth, false, alpha);
		float armY = baseY + height * 0.64F;
		float armHalf = width * 1.05F;
		drawLeaderBox(pose, consumer, centerX - armHalf, armY, z - width * 0.04F, centerX + armHalf, armY + width, z + depth * 1.05F, false, alpha);
		float capHalf = width * 0.66F;
		drawLeaderBox(pose, consumer, centerX - capHalf, baseY + height - width * 0.13F, z, centerX + capHalf, baseY + height + width * 0.25F, z + depth, false, alpha);
	}

	/**
	 * Emits the six faces with outward unit normals. Seen from outside, each face's corners go
	 * counter-clockwise, so min values must be below max values or faces turn inward.
	 */
	private static void drawLeaderBox(PoseStack.Pose pose, VertexConsumer consumer, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, boolean red, float alpha) {
		leaderQuad(pose, consumer, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, 0.0F, 0.0F, 1.0F, red, alpha);
		leaderQuad(pose, consumer, maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, 0.0F, 0.0F, -1.0F, red, alpha);
		leaderQuad(pose, consumer, maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, 1.0F, 0.0F, 0.0F, red, alpha);
		leaderQuad(pose, consumer, minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, -1.0F, 0.0F, 0.0F, red, alpha);
		leaderQuad(pose, consumer, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ, 0.0F, 1.0F, 0.0F, red, alpha);
		leaderQuad(pose, consumer, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ, 0.0F, -1.0F, 0.0F, red, alpha);
	}

	/**
	 * The same six faces as drawLeaderBox, but every vertex uses the given UV point instead of the
	 * gold/red choice.
	 */
	private static void drawLeaderGemBox(PoseStack.Pose pose, VertexConsumer consumer, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, float u, float v, float alpha) {
		leaderGemQuad(pose, consumer, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, 0.0F, 0.0F, 1.0F, u, v, alpha);
		leaderGemQuad(pose, consumer, maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, 0.0F, 0.0F, -1.0F, u, v, alpha);
		leaderGemQuad(pose, consumer, maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, 1.0F, 0.0F, 0.0F, u, v, alpha);
		leaderGemQuad(pose, consumer, minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, -1.0F, 0.0F, 0.0F, u, v, alpha);
		leaderGemQuad(pose, consumer, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ, 0.0F, 1.0F, 0.0F, u, v, alpha);
		leaderGemQuad(pose, consumer, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ, 0.0F, -1.0F, 0.0F, u, v, alpha);
	}

	private static void leaderGemQuad(PoseStack.Pose pose, VertexConsumer consumer, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4, float nx, float ny, float nz, float u, float v, float alpha) {
		leaderGemVertex(pose, consumer, new Vector3f(x1, y1, z1), nx, ny, nz, u, v, alpha);
		leaderGemVertex(pose, consumer, new Vector3f(x2, y2, z2), nx, ny, nz, u, v, alpha);
		leaderGemVertex(pose, consumer, new Vector3f(x3, y3, z3), nx, ny, nz, u, v, alpha);
		leaderGemVertex(pose, consumer, new Vector3f(x4, y4, z4), nx, ny, nz, u, v, alpha);
	}

	/**
	 * Gem vertices are plain white and full-bright, so the texel at the UV point shows unchanged
	 * apart from alpha.
	 */
	private static void leaderGemVertex(PoseStack.Pose pose, VertexConsumer consumer, Vector3f point, float normalX, float normalY, float normalZ, float u, float v, float alpha) {
		consumer.addVertex(pose, point.x, point.y, point.z)
			.setColor(255, 255, 255, Mth.clamp(Math.round(alpha * 255.0F), 0, 255))
			.setUv(u, v)
			.setOverlay(OverlayTexture.NO_OVERLAY)
			.setLight(LightTexture.FULL_BRIGHT)
			.setNormal(pose, normalX, normalY, normalZ);
	}

	private static void leaderQuad(PoseStack.Pose pose, VertexConsumer consumer, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4, float nx, float ny, float nz, boolean red, float alpha) {
		leaderVertex(pose, consumer, new Vector3f(x1, y1, z1), nx, ny, nz, red, alpha);
		leaderVertex(pose, consumer, new Vector3f(x2, y2, z2), nx, ny, nz, red, alpha);
		leaderVertex(pose, consumer, new Vector3f(x3, y3, z3), nx, ny, nz, red, alpha);
		leaderVertex(pose, consumer, new Vector3f(x4, y4, z4), nx, ny, nz, red, alpha);
	}

	/**
	 * Same crossed-quad construction as drawEliteTexturedBeam, but colour comes from the gold/red
	 * UV choice in leaderVertex.
	 */
	private static void drawLeaderBeam(PoseStack.Pose pose, VertexConsumer consumer, Vector3f start, Vector3f end, float thickness, boolean red, float alpha) {
		if (thickness <= 0.001F || alpha <= 0.001F) return;
		Vector3f direction = new Vector3f(end).sub(start);
		Vector3f sideA = new Vector3f(direction).cross(0.0F, 1.0F, 0.0F);
		if (sideA.lengthSquared() < 0.0001F) sideA.set(1.0F, 0.0F, 0.0F);
		sideA.normalize().mul(thickness);
		Vector3f sideB = new Vector3f(direction).cross(sideA).normalize().mul(thickness);
		drawLeaderBeamQuad(pose, consumer, start, end, sideA, red, alpha);
		drawLeaderBeamQuad(pose, consumer, start, end, sideB, red, alpha);
	}

	private static void drawTexturedBeam(PoseStack.Pose pose, VertexConsumer consumer, Vector3f start, Vector3f end, float thickness, float u, float v, float alpha) {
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
		drawTexturedBeamQuad(pose, consumer, start, end, sideA, u, v, alpha);
		drawTexturedBeamQuad(pose, consumer, start, end, sideB, u, v, alpha);
	}

	private static void drawTexturedBeamQuad(PoseStack.Pose pose, VertexConsumer consumer, Vector3f start, Vector3f end, Vector3f side, float u, float v, float alpha) {
		texturedVertex(pose, consumer, new Vector3f(start).add(side), u, v, alpha);
		texturedVertex(pose, consumer, new Vector3f(start).sub(side), u, v, alpha);
		texturedVertex(pose, consumer, new Vector3f(end).sub(side), u, v, alpha);
		texturedVertex(pose, consumer, new Vector3f(end).add(side), u, v, alpha);
	}

	private static void texturedVertex(PoseStack.Pose pose, VertexConsumer consumer, Vector3f point, float u, float v, float alpha) {
		consumer.addVertex(pose, point.x, point.y, point.z)
			.setColor(255, 255, 255, Mth.clamp(Math.round(alpha * 255.0F), 0, 255))
			.setUv(u, v)
			.setOverlay(OverlayTexture.NO_OVERLAY)
			.setLight(LightTexture.FULL_BRIGHT)
			.setNormal(pose, 0.0F, 1.0F, 0.0F);
	}

	private static void drawLeaderBeamQuad(PoseStack.Pose pose, VertexConsumer consumer, Vector3f start, Vector3f end, Vector3f side, boolean red, float alpha) {
		leaderVertex(pose, consumer, new Vector3f(start).add(side), 0.0F, 1.0F, 0.0F, red, alpha);
		leaderVertex(pose, consumer, new Vector3f(start).sub(side), 0.0F, 1.0F, 0.0F, red, alpha);
		leaderVertex(pose, consumer, new Vector3f(end).sub(side), 0.0F, 1.0F, 0.0F, red, alpha);
		leaderVertex(pose, consumer, new Vector3f(end).add(side), 0.0F, 1.0F, 0.0F, red, alpha);
	}

	/**
	 * The red flag only switches which fixed UV point is sampled. Vertex colour stays white and
	 * light stays full-bright.
	 */
	private static void leaderVertex(PoseStack.Pose pose, VertexConsumer consumer, Vector3f point, float normalX, float normalY, float normalZ, boolean red, float alpha) {
		float u = red ? LEADER_RED_U : LEADER_GOLD_U;
		float v = red ? LEADER_RED_V : LEADER_GOLD_V;
		consumer.addVertex(pose, point.x, point.y, point.z)
			.setColor(255, 255, 255, Mth.clamp(Math.round(alpha * 255.0F), 0, 255))
			.setUv(u, v)
			.setOverlay(OverlayTexture.NO_OVERLAY)
			.setLight(LightTexture.FULL_BRIGHT)
			.setNormal(pose, normalX, normalY, normalZ);
	}

	/**
	 * Colour-only version of the crossed-quad beam. It takes a bare matrix because the lightning
	 * render type used by its callers has no UV, light or normal.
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

	private static void drawBeamQuad(Matrix4f matrix, VertexConsumer consumer, Vector3f start, Vector3f end, Vector3f side, float red, float green, float blue, float alpha) {
		beamVertex(matrix, consumer, new Vector3f(start).add(side), red, green, blue, alpha);
		beamVertex(matrix, consumer, new Vector3f(start).sub(side), red, green, blue, alpha);
		beamVertex(matrix, consumer, new Vector3f(end).sub(side), red, green, blue, alpha);
		beamVertex(matrix, consumer, new Vector3f(end).add(side), red, green, blue, alpha);
	}

	/**
	 * Writes only position and colour, matching the position-colour layout of the lightning render
	 * type.
	 */
	private static void beamVertex(Matrix4f matrix, VertexConsumer consumer, Vector3f point, float red, float green, float blue, float alpha) {
		consumer.addVertex(matrix, point.x, point.y, point.z).setColor(red, green, blue, alpha);
	}

	private static float progress(TimedVisual visual, double now) {
		return progress(visual.startTick(), visual.duration(), now);
	}

	/**
	 * Fraction of the duration elapsed, clamped to 0..1. Example: start 100, duration 28 and now
	 * 114 give 0.5; any time past 128 gives 1.
	 */
	private static float progress(double startTick, double duration, double now) {
		return Mth.clamp((float) ((now - startTick) / duration), 0.0F, 1.0F);
	}

	/**
	 * Uses a strict greater-than, so a record exactly at its duration survives one more prune and
	 * draws at progress 1.
	 */
	private static void expire(Map<Integer, TimedVisual> visuals, double now) {
		visuals.entrySet().removeIf(entry -> now - entry.getValue().startTick() > entry.getValue().duration());
	}

	// Packs the leader id into the high 32 bits and the ally id into the low 32 bits.
	private static long linkKey(int leaderId, int allyId) {
		// Masking the ally id stops a negative int from sign-extending into the high bits, so the
		// XOR acts as a plain OR. Example: leader 5 and ally -1 give 0x00000005FFFFFFFF.
		return (((long) leaderId) << 32) ^ (allyId & 0xFFFFFFFFL);
	}

	/**
	 * Removes every record keyed by this id, plus any link where it is either leader or ally.
	 * Curse hits are keyed by the caster, so a hit on a leaving target stays until expiry;
	 * renderCurseHit skips it meanwhile.
	 */
	private static void clear(int id) {
		ELITE_HITS.remove(id);
		GOLDEN_BURSTS.remove(id);
		CURSED_CASTS.remove(id);
		CURSE_HITS.remove(id);
		LEADER_PULSES.remove(id);
		LEADER_LINKS.entrySet().removeIf(entry -> entry.getValue().leaderId() == id || entry.getValue().allyId() == id);
	}

	@SubscribeEvent
	public static void onEntityLeave(EntityLeaveLevelEvent event) {
		// Reacts only to entities leaving a client-side level; server-side leave events pass
		// through untouched.
		if (!event.getLevel().isClientSide()) {
			return;
		}
		// Dropping the id here keeps a later entity with a reused id from picking up a leftover
		// effect.
		clear(event.getEntity().getId());
	}

	@SubscribeEvent
	public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		ELITE_HITS.clear();
		GOLDEN_BURSTS.clear();
		CURSED_CASTS.clear();
		CURSE_HITS.clear();
		LEADER_PULSES.clear();
		LEADER_LINKS.clear();
	}

	// Forwards vertices unchanged except for scaling the color and alpha channels.
	private static final class TintAlphaVertexConsumer implements VertexConsumer {
		private final VertexConsumer delegate;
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
			return this;
		}

		@Override
		public VertexConsumer setColor(int red, int green, int blue, int alpha) {
			delegate.setColor(
				Mth.clamp(Math.round(red * redMultiplier), 0, 255),
				Mth.clamp(Math.round(green * greenMultiplier), 0, 255),
				Mth.clamp(Math.round(blue * blueMultiplier), 0, 255),
				Mth.clamp(Math.round(alpha * alphaMultiplier), 0, 255)
			);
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

/*
 * Client-side presentation of the mob modifiers synced into ClientModifierCache. While the level
 * is rendered, it finds the modified mob under the crosshair and draws that mob's modifier tags as
 * coloured, see-through labels above its head, with the Elite tag on its own line. On each client
 * tick it spawns particles around modified living entities within 48 blocks, scaled by the
 * configured density; only the Golden flag produces particles. Leave and logout events drop cache
 * entries, so the ids of departed entities are not kept.
 */
package com.dorlefen;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

@EventBusSubscriber(modid = "dorlefen", value = Dist.CLIENT)
public class ClientEvents {

    private static final int PURPLE = 0xE6B84CFF;
    private static final int DARK_PURPLE = 0xD63A075E;
    private static final int GOLD = 0xF2FFD15A;
    private static final int BLOOD = 0xE6F01838;
    private static final int DARK_BLOOD = 0xD65C0014;
    private static final int RAGE = 0xF2FF3212;
    private static final int ORANGE = 0xE6FF8A16;
    private static final int SLIME = 0xD67BE638;
    private static final int ACID = 0xD6D8FF4A;
    private static final int CYAN = 0xE638E7FF;
    private static final int CURSE = 0xE6C52CFF;
    private static final int CURSE_CORE = 0xD643075D;

    /**
     * Returns the entity's recognised modifiers as localised names joined by " | ". For example,
     * "Elite,Armored" becomes the Elite name, " | ", then the Armored name. Returns null when
     * there is no cache entry or when none of the tags is recognised.
     */
    public static String formatModifiers(int entityId) {
        String flags = ClientModifierCache.get(entityId);
        if (flags == null || flags.isEmpty()) return null;
        StringBuilder sb = new StringBuilder();
        for (String tag : modifierTags(flags)) {
            if (sb.length() > 0) sb.append(" | ");
            sb.append(ModLang.modifier(MobModifiers.displayNameForTag(tag)));
        }
        return sb.isEmpty() ? null : sb.toString();
    }

    /**
     * Splits the comma-separated cache string, trims each token and keeps only the tags that have
     * a display name, preserving their order. Duplicates are kept and unknown tokens are dropped.
     */
    private static List<String> modifierTags(String flags) {
        List<String> tags = new ArrayList<>();
        for (String raw : flags.split(",")) {
            String tag = raw.trim();
            if (MobModifiers.TAG_TO_DISPLAY.containsKey(tag)) tags.add(tag);
        }
        return tags;
    }

    /**
     * One bracketed label and its ARGB colour.
     */
    private record LabelPart(String text, int color) {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        // If the config value cannot be read, no labels are drawn, so the render event does not
        // fail.
        try { if (!Config.SHOW_MODIFIER_NAMES.get()) return; } catch (Exception ignored) { return; }

        Minecraft mc = Minecraft.getInstance();
        if (!(mc.level instanceof ClientLevel level) || mc.player == null) return;
        // Only one mob is labelled per frame.
        LivingEntity target = findLookedAtModifiedMob(mc, level);
        if (target == null) return;

        String flags = ClientModifierCache.get(target.getId());
        if (flags == null || flags.isBlank()) return;

        List<String> tags = modifierTags(flags);
        if (tags.isEmpty()) return;

        LabelPart eliteMarker = null;
        List<LabelPart> parts = new ArrayList<>();
        for (String tag : tags) {
            String display = ModLang.modifier(MobModifiers.displayNameForTag(tag));
            LabelPart part = new LabelPart("[" + display + "]", colorForTag(tag));
            // Elite is pulled out of the row layout and drawn on its own line above the rows.
            if ("Elite".equals(tag)) eliteMarker = part;
            else parts.add(part);
        }

        // Four or more other tags are split into two rows, with the first row taking the larger
        // half: 5 tags give rows of 3 and 2, and 4 tags give 2 and 2.
        boolean twoRows = parts.size() >= 4;
        int firstRowCount = twoRows ? (parts.size() + 1) / 2 : parts.size();
        List<LabelPart> firstRow = parts.subList(0, firstRowCount);
        List<LabelPart> secondRow = twoRows
                ? parts.subList(firstRowCount, parts.size())
                : List.of();

        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 pos = target.getPosition(partialTick);
        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = mc.renderBuffers().bufferSource();
        Font font = mc.font;

        pose.pushPose();
        // Anchors the labels 0.35 above the top of the bounding box, and raises them a further
        // 0.16 when a second row hangs below the first.
        pose.translate(
                pos.x - cam.x,
                pos.y - cam.y + target.getBbHeight() + 0.35 + (twoRows ? 0.16 : 0.0),
                pos.z - cam.z
        );
        // Applying the camera orientation makes the text face the viewer.
        pose.mulPose(mc.getEntityRenderDispatcher().cameraOrientation());
        // The negative Y scale turns the font's downward Y upright. In this space larger y values
        // sit lower, so the second row at lineHeight + 2 appears below row one, and Elite at
        // -(lineHeight + 2) appears above it.
        pose.scale(0.028f, -0.028f, 0.028f);

        if (eliteMarker != null) {
            float eliteX = -font.width(eliteMarker.text()) / 2.0f;
            // When there are no other tags, Elite takes the first row's place at y = 0.
            float eliteY = parts.isEmpty() ? 0f : -(font.lineHeight + 2f);
            font.drawInBatch(
                    eliteMarker.text(), eliteX, eliteY, eliteMarker.color(),
                    true, pose.last().pose(), buffer, Font.DisplayMode.SEE_THROUGH, 0, LightTexture.FULL_BRIGHT
            );
        }
        drawLabelRow(firstRow, 0f, font, pose, buffer);
        if (twoRows) drawLabelRow(secondRow, font.lineHeight + 2f, font, pose, buffer);

        pose.popPose();
        // Flushes the text immediately so it is drawn within this stage.
        buffer.endBatch();
    }

    /**
     * Centres the row on x = 0. It first sums the widths of all labels plus one space between
     * each, then draws the labels left to right starting from -total/2, advancing by the same
     * widths.
     */
    private static void drawLabelRow(List<LabelPart> row, float y, Font font, PoseStack pose, MultiBufferSource.BufferSource buffer) {
        if (row.isEmpty()) return;
        int totalWidth = 0;
        for (int i = 0; i < row.size(); i++) {
            if (i > 0) totalWidth += font.width(" ");
            totalWidth += font.width(row.get(i).text());
        }
        float x = -totalWidth / 2.0f;
        for (int i = 0; i < row.size(); i++) {
            if (i > 0) x += font.width(" ");
            LabelPart part = row.get(i);
            font.drawInBatch(
                    part.text(), x, y, part.color(), true,
                    pose.last().pose(), buffer, Font.DisplayMode.SEE_THROUGH, 0, LightTexture.FULL_BRIGHT
            );
            x += font.width(part.text());
        }
    }

    /**
     * Takes the crosshair entity first, resolving a multipart piece to its living parent. Only if
     * that mob has no synced modifiers does it ray-test every other living entity that has
     * modifiers; it returns the nearest hit, or null.
     */
    private static LivingEntity findLookedAtModifiedMob(Minecraft mc, ClientLevel level) {
        Entity direct = mc.crosshairPickEntity;
        if (direct == null && mc.hitResult instanceof EntityHitResult entityHit) {
            direct = entityHit.getEntity();
        }
        LivingEntity directMob = resolveLivingParent(direct);
        if (directMob != null && hasSyncedModifiers(directMob)) return directMob;

        Vec3 eye = mc.player.getEyePosition(1.0f);
        // The ray reaches 6 blocks but is cut to just past whatever the crosshair hit, so mobs
        // behind a block are not picked; a wall 3 blocks away limits the ray to 3.35.
        double maxDistance = 6.0;
        if (mc.hitResult != null && mc.hitResult.getType() != HitResult.Type.MISS) {
            maxDistance = Math.min(maxDistance, eye.distanceTo(mc.hitResult.getLocation()) + 0.35);
        }
        Vec3 end = eye.add(mc.player.getViewVector(1.0f).scale(maxDistance));
        // Starting at the full range squared means only hits on the ray segment can win.
        double bestDistanceSq = maxDistance * maxDistance;
        LivingEntity best = null;

        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity living) || living == mc.player
                    || !hasSyncedModifiers(living)) {
                continue;
            }
            // Boxes are grown by 0.28 on each side, so a near miss still counts.
            AABB box = living.getBoundingBox().inflate(0.28);
            // An eye inside the box counts as a hit at distance zero, because clip would find no
            // entry point.
            Vec3 hit = box.contains(eye) ? eye : box.clip(eye, end).orElse(null);
            if (hit == null) continue;
            double distanceSq = eye.distanceToSqr(hit);
            // The strict less-than keeps the first entity found when two hits are equally near.
            if (distanceSq < bestDistanceSq) {
                bestDistanceSq = distanceSq;
                best = living;
            }
        }
        return best;
    }

    /**
     * Returns the entity itself if it is living, the living parent of a part entity, or null
     * otherwise, including for null input.
     */
    private static LivingEntity resolveLivingParent(Entity entity) {
        if (entity instanceof LivingEntity living) return living;
        if (entity instanceof PartEntity<?> part
                && part.getParent() instanceof LivingEntity parent) return parent;
        return null;
    }

    /**
     * A blank string counts as having no modifiers.
     */
    private static boolean hasSyncedModifiers(LivingEntity entity) {
        String flags = ClientModifierCache.get(entity.getId());
        return flags != null && !flags.isBlank();
    }

    /**
     * Label colours carry full alpha; tags with no case are drawn white.
     */
    private static int colorForTag(String tag) {
        return switch (tag) {
            case "Elite" -> 0xFFE2A8FF;
            case "Pouncer" -> 0xFF58E8FF;
            case "Bloated" -> 0xFFA4F06B;
            case "Vampiric" -> 0xFFFF6B74;
            case "SecondLife" -> 0xFF7CFF9B;
            case "Explosive" -> 0xFFFFB74F;
            case "Cursed" -> 0xFFE26BFF;
            case "Berserk" -> 0xFFFF8A52;
            case "Armored" -> 0xFFAADFFF;
            case "Elusive" -> 0xFF7AECFF;
            case "Leader" -> 0xFFFFC857;
            case "Golden" -> 0xFFFFE16B;
            case "Thorns" -> 0xFF70E884;
            default -> 0xFFFFFFFF;
        };
    }

    // Client-side particles

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Skipped while the game is paused, so particles do not pile up.
        if (!(mc.level instanceof ClientLevel level) || mc.player == null || mc.isPaused()) return;

        boolean showParticles; double density;
        // If the config cannot be read, particles are shown at density 1.0.
        try {
            showParticles = Config.SHOW_PARTICLES.get();
            density = Config.PARTICLE_DENSITY.get();
        } catch (Exception ignored) {
            showParticles = true;
            density = 1.0;
        }
        if (!showParticles || density <= 0) return;

        double renderRangeSq = 48.0 * 48.0;
        for (Entity entity : level.entitiesForRendering()) {
            if (!(entity instanceof LivingEntity living) || living == mc.player) continue;
            if (living.distanceToSqr(mc.player) > renderRangeSq) continue;

            String flags = ClientModifierCache.get(living.getId());
            if (flags == null || flags.isEmpty()) continue;

            spawnClientParticles(level, living, flags, density);
        }
    }

    private static void spawnClientParticles(ClientLevel level, LivingEntity e, String flags, double density) {
        // The density decides how many particle sets this entity gets on this tick.
        int copies = emissionCopies(level, density);
        if (copies <= 0) return;

        double width = Math.max(0.55, e.getBbWidth());
        double height = Math.max(0.9, e.getBbHeight());
        double cx = e.getX();
        double cy = e.getY();
        double cz = e.getZ();
        // Derived from tickCount, so the swirl angle advances in whole-tick steps.
        double time = e.tickCount * 0.12;

        boolean golden = hasFlag(flags, "Golden");

        for (int copy = 0; copy < copies; copy++) {
            // Each extra copy is shifted in phase by 2.094, so the copies start at different
            // points of the swirl.
            double phase = time + copy * 2.094;
            if (golden) {
                // Each particle starts at a random height between 14% and 86% of the body and 0.44
                // to 0.64 widths from the centre. It drifts outward along its angle and upward.
                double angle = phase * 1.45 + level.random.nextDouble() * 0.55;
                double radius = width * (0.44 + level.random.nextDouble() * 0.20);
                double px = cx + Math.cos(angle) * radius;
                double py = cy + height * (0.14 + level.random.nextDouble() * 0.72);
                double pz = cz + Math.sin(angle) * radius;
                double swirl = 0.010 + level.random.nextDouble() * 0.012;
                goldenXpOrb(level, GOLD, px, py, pz,
                        Math.cos(angle) * swirl,
                        0.014 + level.random.nextDouble() * 0.018,
                        Math.sin(angle) * swirl);
            }
        }

    }

    private static boolean hasFlag(String flags, String flagName) {
        // Matches exact trimmed tokens, so "Golden" does not match a longer tag.
        for (String s : flags.split(",")) if (flagName.equals(s.trim())) return true;
        return false;
    }

    /**
     * Turns a fractional density into a whole count that is right on average. After clamping to
     * 0–3, a density of 1.4 gives 1 copy, plus a second copy with probability 0.4.
     */
    private static int emissionCopies(ClientLevel level, double density) {
        double clamped = Mth.clamp(density, 0.0, 3.0);
        int base = Mth.floor(clamped);
        double frac = clamped - base;
        return base + (level.random.nextDouble() < frac ? 1 : 0);
    }

    private static double jitter(ClientLevel level, double scale) {
        // Returns a uniform offset in [-scale/2, scale/2).
        return (level.random.nextDouble() - 0.5) * scale;
    }

    private static void uniqueParticle(ClientLevel level, ParticleType<ColorParticleOption> particle, int color, double x, double y, double z, double vx, double vy, double vz) {
        // Keeps only the colour's alpha and forces RGB to white, so GOLD 0xF2FFD15A becomes
        // 0xF2FFFFFF and the tint passed on carries only the opacity.
        int tint = (color & 0xFF000000) | 0x00FFFFFF;
        level.addParticle(ColorParticleOption.create(particle, tint), x, y, z, vx, vy, vz);
    }

    private static void eliteSigil(ClientLevel level, int color, double x, double y, double z, double vx, double vy, double vz) {
        uniqueParticle(level, ModParticles.ELITE_SIGIL.get(), color, x, y, z, vx, vy, vz);
    }

    private static void vampiricFangs(ClientLevel level, int color, double x, double y, double z, double vx, double vy, double vz) {
        uniqueParticle(level, ModParticles.VAMPIRIC_FANGS.get(), color, x, y, z, vx, vy, vz);
    }

    private static void berserkFlame(ClientLevel level, int color, double x, double y, double z, double vx, double vy, double vz) {
        uniqueParticle(level, ModParticles.BERSERK_FLAME.get(), color, x, y, z, vx, vy, vz);
    }

    private static void bloatedBubble(ClientLevel level, int color, double x, double y, double z, double vx, double vy, double vz) {
        uniqueParticle(level, ModParticles.BLOATED_BUBBLE.get(), color, x, y, z, vx, vy, vz);
    }

    private static void pouncerClaw(ClientLevel level, int color, double x, double y, double z, double vx, double vy, double vz) {
        uniqueParticle(level, ModParticles.POUNCER_CLAW.get(), color, x, y, z, vx, vy, vz);
    }

    private static void cursedCrystal(ClientLevel level, int color, double x, double y, double z, double vx, double vy, double vz) {
        uniqueParticle(level, ModParticles.CURSED_CRYSTAL.get(), color, x, y, z, vx, vy, vz);
    }

    private static void leaderCrown(ClientLevel level, int color, double x, double y, double z, double vx, double vy, double vz) {
        uniqueParticle(level, ModParticles.LEADER_CROWN.get(), color, x, y, z, vx, vy, vz);
    }

    private static void goldenXpOrb(ClientLevel level, int color, double x, double y, double z, double vx, double vy, double vz) {
        uniqueParticle(level, ModParticles.GOLDEN_COIN.get(), color, x, y, z, vx, vy, vz);
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        // Only client-side leaves touch the cache, which is keyed by client entity id.
        if (event.getLevel().isClientSide()) ClientModifierCache.remove(event.getEntity().getId());
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Drops all cached flags and queued visual events, so nothing carries over to the next
        // connection.
        ClientModifierCache.clear();
    }
}

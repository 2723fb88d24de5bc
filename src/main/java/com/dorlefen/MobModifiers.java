/*
 * Gives hostile mobs random combat modifiers and then runs them. Every flag, counter and saved
 * position lives in one compound under TAG_ROOT in the entity's persistent data, reached through
 * getData and the small get/set helpers. tryAssignModifiers (a random roll) and applyFromItem (one
 * chosen tag) set flags and add the attribute modifiers some flags carry; refreshNameAndList then
 * stores the localized name list, syncs the entity and records the XP bonus. The tick methods
 * drive the timed abilities from counters in the same compound, while
 * reconcilePersistentAttributes rebuilds the permanent attribute modifiers from the stored flags.
 */
package com.dorlefen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Every member is static, and all per-mob state is kept in the entity's persistent data, so the
 * class holds no per-mob fields of its own.
 */
public class MobModifiers {
    /**
     * Keys inside the TAG_ROOT compound. Plain names such as Elite mark a modifier, names such as
     * BerserkActive or ArmoredCracked mark a temporary state of one, and the Cooldown, Windup,
     * Fuse, Hits and Ticks keys hold tick or hit counters. A key that was never written reads as
     * false or 0.
     */
    public static final String TAG_ELITE = "Elite";
    public static final String TAG_SECOND_LIFE = "SecondLife";
    public static final String TAG_SECOND_LIFE_USED = "SecondLifeUsed";
    public static final String TAG_VAMPIRIC = "Vampiric";
    public static final String TAG_BERSERK = "Berserk";
    /**
     * Set by applyBerserk and cleared by removeBerserk; removeBerserk returns early unless it is
     * set, so it marks whether the berserk attribute modifiers are present.
     */
    public static final String TAG_BERSERK_ACTIVE = "BerserkActive";
    public static final String TAG_ARMORED = "Armored";
    public static final String TAG_ARMORED_CRACKED = "ArmoredCracked";
    /**
     * Counts qualifying hits on an intact Armored mob; recordArmoredHit stops counting once
     * ArmoredCracked is set.
     */
    public static final String TAG_ARMORED_HITS = "ArmoredHits";
    public static final String TAG_EXPLOSIVE = "Explosive";
    public static final String TAG_EXPLOSIVE_PRIMED = "ExplosivePrimed";
    /**
     * Remaining fuse ticks while ExplosivePrimed is set, counted down by tickExplosionFuse.
     */
    public static final String TAG_EXPLOSIVE_FUSE = "ExplosiveFuse";
    public static final String TAG_BLOATED = "Bloated";
    public static final String TAG_ELUSIVE = "Elusive";
    public static final String TAG_THORNS = "Thorns";
    public static final String TAG_GOLDEN = "Golden";
    public static final String TAG_POUNCER = "Pouncer";
    /**
     * Ticks until the next pounce check, and the windup key below holds the ticks left before the
     * leap; both are used only by tickPouncer.
     */
    public static final String TAG_POUNCER_COOLDOWN = "PouncerCooldown";
    public static final String TAG_POUNCER_WINDUP = "PouncerWindup";
    public static final String TAG_CURSED = "Cursed";
    public static final String TAG_CURSED_COOLDOWN = "CursedCooldown";
    /**
     * A value above 0 means a curse orb is in flight, with that many ticks left; the next four
     * keys hold its target UUID and its current position.
     */
    public static final String TAG_CURSED_SHOT_TICKS = "CursedShotTicks";
    public static final String TAG_CURSED_TARGET = "CursedTarget";
    public static final String TAG_CURSED_X = "CursedX";
    public static final String TAG_CURSED_Y = "CursedY";
    public static final String TAG_CURSED_Z = "CursedZ";
    public static final String TAG_LEADER = "Leader";
    /**
     * Set to 30 on each ally the Leader aura reaches and counted down by tickLeaderAuraBuff, which
     * removes the aura modifiers when it hits 0.
     */
    public static final String TAG_LEADER_AURA_TICKS = "LeaderAuraTicks";
    public static final String TAG_BLOATED_LEADER = "BloatedLeader";
    /**
     * Growth stacks stored on the mobs around a Bloated King, not on the king itself;
     * buildSyncFlags sends them as a value.
     */
    public static final String TAG_BLOATED_LEADER_GROWTH = "BloatedLeaderGrowth";
    public static final String TAG_MONSTER = "Monster";
    public static final String TAG_MONSTER_COOLDOWN = "MonsterCooldown";
    public static final String TAG_MONSTER_WINDUP = "MonsterWindup";
    /**
     * Written true by applyFromItem; nothing else in this class reads it.
     */
    public static final String TAG_PROCESSED = "Processed";
    /**
     * Comma-joined, localized display names written by refreshNameAndList.
     */
    public static final String TAG_MODIFIER_LIST = "ModifierList";
    /**
     * Elusive counters: HitCount is the number of qualifying hits since the last dodge, and
     * DodgeNeed is the number that triggers the next one.
     */
    public static final String TAG_HIT_COUNT = "HitCount";
    public static final String TAG_DODGE_NEED = "DodgeNeed";
    /**
     * Summed additive XP fraction from computeXpBonus; Golden is applied separately as a
     * multiplier.
     */
    public static final String TAG_XP_BONUS = "XpBonus";
    /**
     * Hard cap on naturally rolled base modifiers, applied even when Config.MAX_MODIFIERS is
     * higher.
     */
    public static final int NATURAL_MAX_MODIFIERS = 4;

    /**
     * A single child compound keeps every key of this class apart from other keys in the entity's
     * persistent data.
     */
    public static final String TAG_ROOT = "DorleFen";

    /**
     * Fixed modifier ids let getModifier and removeModifier find exactly the modifier this class
     * added, so re-applying replaces it rather than stacking a second copy. ELITE_SPEED_ID is only
     * ever removed here, never added.
     */
    private static final ResourceLocation ELITE_HEALTH_ID = ResourceLocation.fromNamespaceAndPath("dorlefen", "elite_health");
    private static final ResourceLocation ELITE_SPEED_ID = ResourceLocation.fromNamespaceAndPath("dorlefen", "elite_speed");
    private static final ResourceLocation BERSERK_SPEED_ID = ResourceLocation.fromNamespaceAndPath("dorlefen", "berserk_speed");
    private static final ResourceLocation BERSERK_DAMAGE_ID = ResourceLocation.fromNamespaceAndPath("dorlefen", "berserk_damage");
    private static final ResourceLocation SECOND_LIFE_SPEED_ID = ResourceLocation.fromNamespaceAndPath("dorlefen", "second_life_speed");
    private static final ResourceLocation BLOATED_SCALE_ID = ResourceLocation.fromNamespaceAndPath("dorlefen", "bloated_scale");
    private static final ResourceLocation BLOATED_HEALTH_ID = ResourceLocation.fromNamespaceAndPath("dorlefen", "bloated_health");
    private static final ResourceLocation BLOATED_KNOCKBACK_ID = ResourceLocation.fromNamespaceAndPath("dorlefen", "bloated_knockback");
    private static final ResourceLocation ARMORED_CRACKED_SPEED_ID = ResourceLocation.fromNamespaceAndPath("dorlefen", "armored_cracked_speed");
    private static final ResourceLocation LEADER_AURA_DAMAGE_ID = ResourceLocation.fromNamespaceAndPath("dorlefen", "leader_aura_damage");
    private static final ResourceLocation LEADER_AURA_SPEED_ID = ResourceLocation.fromNamespaceAndPath("dorlefen", "leader_aura_speed");
    private static final ResourceLocation BLOATED_LEADER_GROWTH_SCALE_ID = ResourceLocation.fromNamespaceAndPath("dorlefen", "bloated_leader_growth_scale");
    private static final ResourceLocation BLOATED_LEADER_GROWTH_HEALTH_ID = ResourceLocation.fromNamespaceAndPath("dorlefen", "bloated_leader_growth_health");
    private static final ResourceLocation BLOATED_LEADER_GROWTH_KNOCKBACK_ID = ResourceLocation.fromNamespaceAndPath("dorlefen", "bloated_leader_growth_knockback");
    private static final ResourceLocation MONSTER_HEALTH_ID = ResourceLocation.fromNamespaceAndPath("dorlefen", "monster_health");
    /**
     * Entity-type tags from three namespaces; isBoss treats membership in any of them as a boss.
     */
    private static final TagKey<EntityType<?>> COMMON_BOSSES = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("c", "bosses"));
    private static final TagKey<EntityType<?>> NEOFORGE_BOSSES = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("neoforge", "bosses"));
    private static final TagKey<EntityType<?>> FORGE_BOSSES = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("forge", "bosses"));

    /**
     * Returns the root compound, first creating an empty one and storing it under TAG_ROOT if none
     * exists, so callers never receive a detached compound for a fresh entity.
     */
    public static CompoundTag getData(LivingEntity entity) {
        CompoundTag persistent = entity.getPersistentData();
        if (!persistent.contains(TAG_ROOT)) {
            CompoundTag tag = new CompoundTag();
            persistent.put(TAG_ROOT, tag);
            return tag;
        }
        return persistent.getCompound(TAG_ROOT);
    }

    /**
     * Reads a boolean key, returning false for a key that was never written, which is how an
     * unassigned modifier reads.
     */
    public static boolean has(LivingEntity entity, String key) {
        return getData(entity).getBoolean(key);
    }

    /**
     * Writes the flag and then puts the compound back under TAG_ROOT, so the stored root is always
     * the compound that was just changed. The int, double and counter setters below follow the
     * same pattern.
     */
    public static void set(LivingEntity entity, String key, boolean value) {
        CompoundTag data = getData(entity);
        data.putBoolean(key, value);
        entity.getPersistentData().put(TAG_ROOT, data);
    }

    public static int getInt(LivingEntity entity, String key) {
        return getData(entity).getInt(key);
    }

    public static void setInt(LivingEntity entity, String key, int value) {
        CompoundTag data = getData(entity);
        data.putInt(key, value);
        entity.getPersistentData().put(TAG_ROOT, data);
    }

    /**
     * Private double access, used only for the curse orb's stored position.
     */
    private static double getDouble(LivingEntity entity, String key) {
        return getData(entity).getDouble(key);
    }

    private static void setDouble(LivingEntity entity, String key, double value) {
        CompoundTag data = getData(entity);
        data.putDouble(key, value);
        entity.getPersistentData().put(TAG_ROOT, data);
    }

    /**
     * The hit counter for Elusive; 0 when never set.
     */
    public static int getHitCount(LivingEntity entity) {
        return getData(entity).getInt(TAG_HIT_COUNT);
    }

    public static void setHitCount(LivingEntity entity, int value) {
        CompoundTag data = getData(entity);
        data.putInt(TAG_HIT_COUNT, value);
        entity.getPersistentData().put(TAG_ROOT, data);
    }

    /**
     * 0 here means no dodge threshold has been rolled yet; tryDodge rolls one when it sees 0.
     */
    public static int getDodgeNeed(LivingEntity entity) {
        return getData(entity).getInt(TAG_DODGE_NEED);
    }

    public static void setDodgeNeed(LivingEntity entity, int value) {
        CompoundTag data = getData(entity);
        data.putInt(TAG_DODGE_NEED, value);
        entity.getPersistentData().put(TAG_ROOT, data);
    }

    /**
     * Rolls an inclusive threshold between the two config bounds and stores it. If the bounds are
     * given reversed they are swapped first. With min 3 and max 5, nextInt(3) returns 0 to 2, so
     * need is 3, 4 or 5.
     */
    public static int rollDodgeNeed(LivingEntity entity) {
        int min = Config.ELUSIVE_HITS_MIN.get();
        int max = Config.ELUSIVE_HITS_MAX.get();
        if (max < min) {
            int temp = min;
            min = max;
            max = temp;
        }
        int need = min + entity.getRandom().nextInt((max - min) + 1);
        setDodgeNeed(entity, need);
        return need;
    }

    /**
     * A mob counts as hostile if it implements Enemy or if its type's spawn category is MONSTER;
     * either one is enough.
     */
    public static boolean isHostile(Mob mob) {
        if (mob instanceof Enemy) return true;
        return mob.getType().getCategory() == MobCategory.MONSTER;
    }

    /**
     * Any one of three tests marks a boss: a registry path that contains "boss" or is one of the
     * three named vanilla bosses, membership in any of the three boss tags, or an unmodified max
     * health at or above the configured threshold.
     */
    public static boolean isBoss(Mob mob) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        if (id != null) {
            String path = id.getPath().toLowerCase(Locale.ROOT);
            if (path.contains("boss") || path.equals("ender_dragon") || path.equals("wither") || path.equals("warden")) {
                return true;
            }
        }

        if (mob.getType().is(COMMON_BOSSES) || mob.getType().is(NEOFORGE_BOSSES) || mob.getType().is(FORGE_BOSSES)) {
            return true;
        }

        // Uses the attribute's base value, so health multipliers this class adds (global health,
        // Elite, Bloated and others) never push a mob over the boss threshold. Current max health
        // is used only when the mob has no max-health attribute.
        AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
        double unmodifiedHealth = health == null ? mob.getMaxHealth() : health.getBaseValue();
        return unmodifiedHealth >= Config.BOSS_HEALTH_THRESHOLD.get();
    }

    /**
     * Matches each blacklist entry three ways: as the full id, as a path that gets the minecraft
     * namespace added, or as the bare path in any namespace.
     */
    public static boolean isBlacklisted(LivingEntity entity) {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        if (id == null) return false;
        String key = id.toString();
        for (String entry : Config.MOB_BLACKLIST.get()) {
            // For example, an entry "zombie" matches "minecraft:zombie" through the prefixed form
            // and also "othermod:zombie" through the path test, while "othermod:zombie" matches
            // only that full id.
            if (key.equals(entry) || key.equals("minecraft:" + entry) || id.getPath().equals(entry)) return true;
        }
        return false;
    }

    /**
     * Counts the 15 modifier flags. State flags such as SecondLifeUsed, BerserkActive or Processed
     * are not counted.
     */
    public static int countModifiers(LivingEntity entity) {
        int n = 0;
        if (has(entity, TAG_ELITE)) n++;
        if (has(entity, TAG_SECOND_LIFE)) n++;
        if (has(entity, TAG_VAMPIRIC)) n++;
        if (has(entity, TAG_BERSERK)) n++;
        if (has(entity, TAG_ARMORED)) n++;
        if (has(entity, TAG_EXPLOSIVE)) n++;
        if (has(entity, TAG_BLOATED)) n++;
        if (has(entity, TAG_ELUSIVE)) n++;
        if (has(entity, TAG_THORNS)) n++;
        if (has(entity, TAG_GOLDEN)) n++;
        if (has(entity, TAG_POUNCER)) n++;
        if (has(entity, TAG_CURSED)) n++;
        if (has(entity, TAG_LEADER)) n++;
        if (has(entity, TAG_BLOATED_LEADER)) n++;
        if (has(entity, TAG_MONSTER)) n++;
        return n;
    }

    /**
     * Cuts a boss that carries two or more modifiers down to one. The first present tag in the
     * priority list is kept, all others are cleared, the temporary state is reset, the attribute
     * bonuses are stripped and rebuilt for the kept tag, and the health fraction is restored.
     * Returns true only when it changed something.
     */
    public static boolean enforceBossSingleModifier(Mob mob) {
        if (!isBoss(mob) || countModifiers(mob) <= 1) return false;
        // Order decides which modifier survives; it holds the same 15 tags that countModifiers
        // counts.
        List<String> priority = List.of(
                TAG_GOLDEN, TAG_SECOND_LIFE, TAG_BLOATED_LEADER, TAG_MONSTER, TAG_LEADER, TAG_CURSED, TAG_ARMORED,
                TAG_BERSERK, TAG_VAMPIRIC, TAG_POUNCER, TAG_EXPLOSIVE, TAG_BLOATED, TAG_ELUSIVE, TAG_THORNS, TAG_ELITE
        );

        String kept = null;
        for (String tag : priority) {
            if (has(mob, tag)) {
                kept = tag;
                break;
            }
        }
        // Cannot normally happen once countModifiers returned more than 1, because both use the
        // same tags; it guards against an empty match anyway.
        if (kept == null) return false;

        // The health fraction is taken before any max-health modifier is removed. A zero max
        // health is treated as full health to avoid dividing by zero.
        float healthRatio = mob.getMaxHealth() <= 0.0F ? 1.0F : mob.getHealth() / mob.getMaxHealth();
        // Writes every priority tag explicitly, true only for the kept one, so the dropped flags
        // are stored as false rather than left set.
        for (String tag : priority) {
            set(mob, tag, tag.equals(kept));
        }

        // Reset temporary combat state.
        set(mob, TAG_BERSERK_ACTIVE, false);
        set(mob, TAG_ARMORED_CRACKED, false);
        // The counters are zeroed as well as the flags, so a boss cut down mid-windup or mid-fuse
        // does not resume that action.
        setInt(mob, TAG_ARMORED_HITS, 0);
        set(mob, TAG_EXPLOSIVE_PRIMED, false);
        setInt(mob, TAG_EXPLOSIVE_FUSE, 0);
        setInt(mob, TAG_POUNCER_WINDUP, 0);
        setInt(mob, TAG_CURSED_SHOT_TICKS, 0);
        setInt(mob, TAG_MONSTER_WINDUP, 0);

        // Remove concrete attribute bonuses directly so no stale modifiers are left behind.
        removeAttribute(mob, Attributes.MAX_HEALTH, ELITE_HEALTH_ID);
        // The growth stacks and leader-aura modifiers use other ids and are not touched by this
        // removal.
        removeAttribute(mob, Attributes.MOVEMENT_SPEED, ELITE_SPEED_ID);
        removeAttribute(mob, Attributes.MOVEMENT_SPEED, BERSERK_SPEED_ID);
        removeAttribute(mob, Attributes.ATTACK_DAMAGE, BERSERK_DAMAGE_ID);
        removeAttribute(mob, Attributes.MOVEMENT_SPEED, SECOND_LIFE_SPEED_ID);
        removeAttribute(mob, Attributes.SCALE, BLOATED_SCALE_ID);
        removeAttribute(mob, Attributes.MAX_HEALTH, BLOATED_HEALTH_ID);
        removeAttribute(mob, Attributes.KNOCKBACK_RESISTANCE, BLOATED_KNOCKBACK_ID);
        removeAttribute(mob, Attributes.MAX_HEALTH, MONSTER_HEALTH_ID);
        removeAttribute(mob, Attributes.MOVEMENT_SPEED, ARMORED_CRACKED_SPEED_ID);

        // Only these four kept tags carry permanent attribute bonuses; each apply call re-adds its
        // modifier after the blanket removal above.
        if (TAG_ELITE.equals(kept)) applyElite(mob);
        if (TAG_BLOATED.equals(kept)) applyBloated(mob);
        if (TAG_BLOATED_LEADER.equals(kept)) applyBloatedLeader(mob);
        if (TAG_MONSTER.equals(kept)) applyMonster(mob);
        // Restores the old health fraction against the new max health. For example, 30 of 40 gives
        // 0.75; if max health drops to 20, health becomes 15. The 0.01 floor keeps the mob from
        // being set to zero health.
        mob.setHealth(Mth.clamp(mob.getMaxHealth() * healthRatio, 0.01F, mob.getMaxHealth()));

        // Replaces the stored list with the single kept name and, because replaceXp is true,
        // recomputes the XP bonus from the one remaining flag.
        refreshNameAndList(mob, List.of(displayNameForTag(kept)), true);

        return true;
    }

    /**
     * Tolerates mobs that lack the attribute; removing an id that is not present is harmless.
     */
    private static void removeAttribute(LivingEntity entity, Holder<Attribute> attribute, ResourceLocation modifierId) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance != null) instance.removeModifier(modifierId);
    }

    /**
     * Returns 0 for a mob that was never given an XP bonus.
     */
    public static double getStoredXpBonus(LivingEntity entity) {
        return getData(entity).getDouble(TAG_XP_BONUS);
    }

    public static void setXpBonus(LivingEntity entity, double value) {
        CompoundTag data = getData(entity);
        data.putDouble(TAG_XP_BONUS, value);
        entity.getPersistentData().put(TAG_ROOT, data);
    }

    /**
     * Builds the comma-separated flag string sent by sync, in a fixed order and including the
     * temporary state flags. For example, a Vampiric mob with active berserk and 2 growth stacks
     * gives "Vampiric,Berserk,BerserkActive,BloatedLeaderGrowth=2"; a mob with nothing gives an
     * empty string.
     */
    public static String buildSyncFlags(LivingEntity entity) {
        StringBuilder sb = new StringBuilder();
        appendFlag(sb, entity, TAG_ELITE);
        appendFlag(sb, entity, TAG_SECOND_LIFE);
        appendFlag(sb, entity, TAG_SECOND_LIFE_USED);
        appendFlag(sb, entity, TAG_VAMPIRIC);
        appendFlag(sb, entity, TAG_BERSERK);
        appendFlag(sb, entity, TAG_BERSERK_ACTIVE);
        appendFlag(sb, entity, TAG_ARMORED);
        appendFlag(sb, entity, TAG_ARMORED_CRACKED);
        appendFlag(sb, entity, TAG_EXPLOSIVE);
        appendFlag(sb, entity, TAG_EXPLOSIVE_PRIMED);
        appendFlag(sb, entity, TAG_BLOATED);
        appendFlag(sb, entity, TAG_ELUSIVE);
        appendFlag(sb, entity, TAG_THORNS);
        appendFlag(sb, entity, TAG_GOLDEN);
        appendFlag(sb, entity, TAG_POUNCER);
        appendFlag(sb, entity, TAG_CURSED);
        appendFlag(sb, entity, TAG_LEADER);
        appendFlag(sb, entity, TAG_BLOATED_LEADER);
        appendFlag(sb, entity, TAG_MONSTER);
        // Growth is sent as key=value because it is a stack count, not a flag, and it is left out
        // entirely at 0.
        int growth = getInt(entity, TAG_BLOATED_LEADER_GROWTH);
        if (growth > 0) {
            if (sb.length() > 0) sb.append(',');
            sb.append(TAG_BLOATED_LEADER_GROWTH).append('=').append(growth);
        }
        return sb.toString();
    }

    /**
     * Adds a comma only when something has already been written, so the string never starts or
     * ends with a separator.
     */
    private static void appendFlag(StringBuilder sb, LivingEntity entity, String tag) {
        if (has(entity, tag)) {
            if (sb.length() > 0) sb.append(',');
            sb.append(tag);
        }
    }

    /**
     * Additive XP fraction for one modifier. Any tag not listed, including Golden, falls to the
     * 0.15 default, but computeXpBonus never asks for Golden.
     */
    public static double xpPercentForTag(String tag) {
        return switch (tag) {
            case TAG_ELITE, TAG_ARMORED, TAG_CURSED -> 0.30D;
            case TAG_SECOND_LIFE -> 0.50D;
            case TAG_VAMPIRIC, TAG_BERSERK, TAG_EXPLOSIVE, TAG_ELUSIVE -> 0.25D;
            case TAG_BLOATED -> 0.40D;
            case TAG_THORNS, TAG_POUNCER -> 0.20D;
            case TAG_LEADER -> 0.35D;
            case TAG_MONSTER -> 0.45D;
            case TAG_BLOATED_LEADER -> 0.65D;
            default -> 0.15D;
        };
    }

    /**
     * Returns the configured multiplier only when the mob is Golden and Golden is still enabled;
     * otherwise 1.0, so disabling Golden in the config also removes its XP effect from mobs that
     * already carry it.
     */
    public static double goldenXpMultiplier(LivingEntity entity) {
        return has(entity, TAG_GOLDEN) && Boolean.TRUE.equals(Config.GOLDEN_ENABLED.get())
                ? Config.GOLDEN_XP_MULTIPLIER.get()
                : 1.0D;
    }

    /**
     * Sums the fractions of every present modifier except Golden. For example, Vampiric, Armored
     * and Leader give 0.25 + 0.30 + 0.35 = 0.90.
     */
    public static double computeXpBonus(LivingEntity entity) {
        double total = 0.0D;
        if (has(entity, TAG_ELITE)) total += xpPercentForTag(TAG_ELITE);
        if (has(entity, TAG_SECOND_LIFE)) total += xpPercentForTag(TAG_SECOND_LIFE);
        if (has(entity, TAG_VAMPIRIC)) total += xpPercentForTag(TAG_VAMPIRIC);
        if (has(entity, TAG_BERSERK)) total += xpPercentForTag(TAG_BERSERK);
        if (has(entity, TAG_ARMORED)) total += xpPercentForTag(TAG_ARMORED);
        if (has(entity, TAG_EXPLOSIVE)) total += xpPercentForTag(TAG_EXPLOSIVE);
        if (has(entity, TAG_BLOATED)) total += xpPercentForTag(TAG_BLOATED);
        if (has(entity, TAG_ELUSIVE)) total += xpPercentForTag(TAG_ELUSIVE);
        if (has(entity, TAG_THORNS)) total += xpPercentForTag(TAG_THORNS);
        if (has(entity, TAG_POUNCER)) total += xpPercentForTag(TAG_POUNCER);
        if (has(entity, TAG_CURSED)) total += xpPercentForTag(TAG_CURSED);
        if (has(entity, TAG_LEADER)) total += xpPercentForTag(TAG_LEADER);
        if (has(entity, TAG_BLOATED_LEADER)) total += xpPercentForTag(TAG_BLOATED_LEADER);
        if (has(entity, TAG_MONSTER)) total += xpPercentForTag(TAG_MONSTER);
        // Golden is excluded here: it applies a multiplier (goldenXpMultiplier) instead of an additive bonus.
        return total;
    }

    /**
     * getString yields an empty string for a missing key, so an unmodified mob shows "-".
     */
    public static String getModifierList(LivingEntity entity) {
        String list = getData(entity).getString(TAG_MODIFIER_LIST);
        return list == null || list.isEmpty() ? "-" : list;
    }

    /**
     * Rolls modifiers for one hostile, non-blacklisted mob. The enabled base modifiers form a
     * weighted pool, a count is rolled and capped, and that many distinct entries are drawn
     * without replacement. Elite and Golden are then rolled separately. This method does not check
     * whether the mob already has modifiers.
     */
    public static void tryAssignModifiers(Mob mob) {
        if (!Boolean.TRUE.equals(Config.MODIFIERS_ENABLED.get())) return;
        if (!isHostile(mob)) return;
        if (isBlacklisted(mob)) return;

        // Elite and Golden are not in this pool; each has its own roll below. Each entry's config
        // chance is used as a relative weight, not as an independent probability.
        List<ModifierEntry> pool = new ArrayList<>();
        if (Boolean.TRUE.equals(Config.SECOND_LIFE_ENABLED.get())) pool.add(new ModifierEntry(TAG_SECOND_LIFE, Config.SECOND_LIFE_CHANCE.get(), "Second Life"));
        if (Boolean.TRUE.equals(Config.VAMPIRIC_ENABLED.get())) pool.add(new ModifierEntry(TAG_VAMPIRIC, Config.VAMPIRIC_CHANCE.get(), "Vampiric"));
        if (Boolean.TRUE.equals(Config.BERSERK_ENABLED.get())) pool.add(new ModifierEntry(TAG_BERSERK, Config.BERSERK_CHANCE.get(), "Berserk"));
        if (Boolean.TRUE.equals(Config.ARMORED_ENABLED.get())) pool.add(new ModifierEntry(TAG_ARMORED, Config.ARMORED_CHANCE.get(), "Armored"));
        if (Boolean.TRUE.equals(Config.EXPLOSIVE_ENABLED.get())) pool.add(new ModifierEntry(TAG_EXPLOSIVE, Config.EXPLOSIVE_CHANCE.get(), "Explosive"));
        if (Boolean.TRUE.equals(Config.BLOATED_ENABLED.get())) pool.add(new ModifierEntry(TAG_BLOATED, Config.BLOATED_CHANCE.get(), "Bloated"));
        if (Boolean.TRUE.equals(Config.ELUSIVE_ENABLED.get())) pool.add(new ModifierEntry(TAG_ELUSIVE, Config.ELUSIVE_CHANCE.get(), "Elusive"));
        if (Boolean.TRUE.equals(Config.THORNS_ENABLED.get())) pool.add(new ModifierEntry(TAG_THORNS, Config.THORNS_CHANCE.get(), "Thorns"));
        if (Boolean.TRUE.equals(Config.POUNCER_ENABLED.get())) pool.add(new ModifierEntry(TAG_POUNCER, Config.POUNCER_CHANCE.get(), "Pouncer"));
        if (Boolean.TRUE.equals(Config.CURSED_ENABLED.get())) pool.add(new ModifierEntry(TAG_CURSED, Config.CURSED_CHANCE.get(), "Cursed"));
        if (Boolean.TRUE.equals(Config.LEADER_ENABLED.get())) pool.add(new ModifierEntry(TAG_LEADER, Config.LEADER_CHANCE.get(), "Leader"));
        if (Boolean.TRUE.equals(Config.BLOATED_LEADER_ENABLED.get())) pool.add(new ModifierEntry(TAG_BLOATED_LEADER, Config.BLOATED_LEADER_CHANCE.get(), "Bloated King"));
        if (Boolean.TRUE.equals(Config.MONSTER_ENABLED.get())) pool.add(new ModifierEntry(TAG_MONSTER, Config.MONSTER_CHANCE.get(), "Monster"));

        List<String> appliedNames = new ArrayList<>();
        boolean boss = isBoss(mob);
        int combatCount = 0;

        if (!pool.isEmpty()) {
            int rolled = rollModifierCount(mob);
            // A roll of 0 means no base modifiers. Otherwise a boss always takes exactly 1, and
            // other mobs take the smallest of MAX_MODIFIERS, 4 and the roll. For example, a roll
            // of 3 with MAX_MODIFIERS 2 gives 2 for a normal mob and 1 for a boss.
            int desired = rolled <= 0 ? 0 : (boss ? 1 : Math.min(Math.min(Config.MAX_MODIFIERS.get(), NATURAL_MAX_MODIFIERS), rolled));
            // Capping at the pool size keeps the loop from asking for more distinct modifiers than
            // are enabled.
            desired = Math.min(desired, pool.size());

            for (int i = 0; i < desired; i++) {
                ModifierEntry chosen = takeWeighted(mob, pool);
                // takeWeighted returns null when every remaining weight is zero, which ends the
                // draw early with fewer modifiers than desired.
                if (chosen == null) break;
                applyBaseModifier(mob, chosen.tag);
                appliedNames.add(chosen.displayName);
                combatCount++;
            }
        }

        // Elite only rolls on non-boss mobs that received three or four base modifiers.
        if (!boss && combatCount >= 3 && combatCount <= 4 && Boolean.TRUE.equals(Config.ELITE_ENABLED.get()) && mob.getRandom().nextDouble() < Config.ELITE_CHANCE.get()) {
            set(mob, TAG_ELITE, true);
            // Elite heals the mob to full when its health modifier is newly added.
            applyElite(mob);
            appliedNames.add("Elite");
        }

        // Bosses can only become Golden when they received no other modifier.
        if (Boolean.TRUE.equals(Config.GOLDEN_ENABLED.get()) && (!boss || combatCount == 0) && mob.getRandom().nextDouble() < Config.GOLDEN_CHANCE.get()) {
            set(mob, TAG_GOLDEN, true);
            // Golden adds no attributes here; it only affects XP through goldenXpMultiplier.
            appliedNames.add("Golden");
        }

        // Nothing is stored or synced when no modifier was applied, so an untouched mob keeps an
        // empty list and no XP bonus key.
        if (!appliedNames.isEmpty()) refreshNameAndList(mob, appliedNames, true);
    }

    /**
     * Walks cumulative chance bands. With chances 0.30, 0.15, 0.05 and 0.02, a roll of 0.40 lands
     * in the second band and gives 2, and a roll of 0.60 is past the 0.52 total and gives 0. If
     * the four chances add up to 1 or more, 0 can never come up.
     */
    private static int rollModifierCount(Mob mob) {
        double one = Config.SINGLE_MODIFIER_CHANCE.get();
        double two = Config.DOUBLE_MODIFIER_CHANCE.get();
        double three = Config.TRIPLE_MODIFIER_CHANCE.get();
        double four = Config.FOUR_MODIFIER_CHANCE.get();
        double roll = mob.getRandom().nextDouble();
        if (roll < one) return 1;
        if (roll < one + two) return 2;
        if (roll < one + two + three) return 3;
        if (roll < one + two + three + four) return 4;
        return 0;
    }

    /**
     * Draws one entry with probability proportional to its weight and removes it from the pool,
     * which is what keeps the draws in tryAssignModifiers distinct. Negative weights count as
     * zero.
     */
    private static ModifierEntry takeWeighted(Mob mob, List<ModifierEntry> pool) {
        double total = 0.0D;
        for (ModifierEntry entry : pool) total += Math.max(0.0D, entry.weight);
        // A total at or near zero means nothing can be drawn; null tells the caller to stop.
        if (total <= 0.0001D) return null;

        double roll = mob.getRandom().nextDouble() * total;
        for (int i = 0; i < pool.size(); i++) {
            ModifierEntry entry = pool.get(i);
            roll -= Math.max(0.0D, entry.weight);
            // For example, with weights 0.1 and 0.3, total 0.4 and roll 0.2: the first subtraction
            // leaves 0.1, the second leaves -0.2, so the second entry is taken.
            if (roll <= 0.0D) return pool.remove(i);
        }
        // Reached only if rounding leaves the roll a hair above zero after the last entry; the
        // last entry is taken.
        return pool.remove(pool.size() - 1);
    }

    /**
     * Sets the flag, then adds permanent attributes for the three modifiers that carry them; every
     * other base modifier acts only through the tick and combat methods.
     */
    private static void applyBaseModifier(LivingEntity entity, String tag) {
        set(entity, tag, true);
        if (TAG_BLOATED.equals(tag)) applyBloated(entity);
        if (TAG_BLOATED_LEADER.equals(tag)) applyBloatedLeader(entity);
        if (TAG_MONSTER.equals(tag)) applyMonster(entity);
    }

    /**
     * The 15 tags that count as modifiers, with their English display names; applyFromItem accepts
     * only these keys. Map.ofEntries gives no defined iteration order.
     */
    public static final Map<String, String> TAG_TO_DISPLAY = Map.ofEntries(
            Map.entry(TAG_ELITE, "Elite"),
            Map.entry(TAG_SECOND_LIFE, "Second Life"),
            Map.entry(TAG_VAMPIRIC, "Vampiric"),
            Map.entry(TAG_BERSERK, "Berserk"),
            Map.entry(TAG_ARMORED, "Armored"),
            Map.entry(TAG_EXPLOSIVE, "Explosive"),
            Map.entry(TAG_BLOATED, "Bloated"),
            Map.entry(TAG_ELUSIVE, "Elusive"),
            Map.entry(TAG_THORNS, "Thorns"),
            Map.entry(TAG_GOLDEN, "Golden"),
            Map.entry(TAG_POUNCER, "Pouncer"),
            Map.entry(TAG_CURSED, "Cursed"),
            Map.entry(TAG_LEADER, "Leader"),
            Map.entry(TAG_BLOATED_LEADER, "Bloated King"),
            Map.entry(TAG_MONSTER, "Monster")
    );

    /**
     * Unknown tags are returned unchanged as their own display name.
     */
    public static String displayNameForTag(String tag) {
        return TAG_TO_DISPLAY.getOrDefault(tag, tag);
    }

    /**
     * Adds one named modifier to any living entity, with none of the hostility, blacklist or boss
     * checks tryAssignModifiers makes. Returns false for a null tag, a tag outside TAG_TO_DISPLAY,
     * or one the entity already has; otherwise it applies the tag and returns true.
     */
    public static boolean applyFromItem(LivingEntity entity, String tag) {
        if (tag == null || !TAG_TO_DISPLAY.containsKey(tag)) return false;
        if (has(entity, tag)) return false;

        set(entity, tag, true);
        // Unlike applyBaseModifier, this path also gives Elite its health bonus.
        if (TAG_ELITE.equals(tag)) applyElite(entity);
        if (TAG_BLOATED.equals(tag)) applyBloated(entity);
        if (TAG_BLOATED_LEADER.equals(tag)) applyBloatedLeader(entity);
        if (TAG_MONSTER.equals(tag)) applyMonster(entity);

        List<String> appliedNames = new ArrayList<>();
        // Rebuilds the list from every flag now present, not only the new one, so earlier
        // modifiers stay listed; the order follows the map's iteration.
        for (Map.Entry<String, String> e : TAG_TO_DISPLAY.entrySet()) {
            if (has(entity, e.getKey())) appliedNames.add(e.getValue());
        }

        // replaceXp is false here because the XP bonus is written on the next line anyway.
        refreshNameAndList(entity, appliedNames, false);
        setXpBonus(entity, computeXpBonus(entity));
        set(entity, TAG_PROCESSED, true);
        return true;
    }

    /**
     * Localizes each name through ModLang.modifier, stores the joined list, then syncs the entity.
     * The list and the sync reflect the names passed in, not the flags.
     */
    private static void refreshNameAndList(LivingEntity entity, List<String> appliedNames, boolean replaceXp) {
        List<String> localized = new ArrayList<>();
        for (String n : appliedNames) localized.add(ModLang.modifier(n));

        CompoundTag data = getData(entity);
        data.putString(TAG_MODIFIER_LIST, String.join(", ", localized));
        entity.getPersistentData().put(TAG_ROOT, data);
        // The sync is sent before the XP bonus is recomputed below.
        ModNetwork.syncEntity(entity);

        if (replaceXp) setXpBonus(entity, computeXpBonus(entity));
    }

    /**
     * Id of the global health multiplier that applyGlobalHealth adds.
     */
    private static final ResourceLocation GLOBAL_HEALTH_ID = ResourceLocation.fromNamespaceAndPath("dorlefen", "global_health");

    /**
     * Scales max health of hostile, non-blacklisted mobs by Config.HEALTH_MULTIPLIER and heals
     * them to full.
     */
    public static void applyGlobalHealth(LivingEntity entity) {
        if (!(entity instanceof Mob mob) || !isHostile(mob)) return;
        if (isBlacklisted(entity)) return;

        double mult = Config.HEALTH_MULTIPLIER.get();
        // A multiplier within 0.001 of 1 would change nothing, so no modifier is added.
        if (Math.abs(mult - 1.0D) < 0.001D) return;

        AttributeInstance health = entity.getAttribute(Attributes.MAX_HEALTH);
        // The modifier is added only once per mob; a later change to the config multiplier does
        // not update mobs that already have it.
        if (health != null && health.getModifier(GLOBAL_HEALTH_ID) == null) {
            // ADD_MULTIPLIED_TOTAL with mult - 1 multiplies the final value by mult. For example,
            // 1.5 stores 0.5, and 20 max health becomes 30. Further total multipliers from Elite
            // or Bloated multiply on top of this.
            health.addPermanentModifier(new AttributeModifier(GLOBAL_HEALTH_ID, mult - 1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            entity.setHealth(entity.getMaxHealth());
        }
    }

    /**
     * Adds or updates the Elite max-health multiplier, and heals to full only when the modifier
     * changed, so repeated calls do not top the mob up again.
     */
    public static void applyElite(LivingEntity entity) {
        double healthBonus = Config.ELITE_HEALTH_BONUS.get();
        AttributeInstance health = entity.getAttribute(Attributes.MAX_HEALTH);
        if (ensurePermanentModifier(health, ELITE_HEALTH_ID, healthBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)) {
            entity.setHealth(entity.getMaxHealth());
        }
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        // Elite grants no speed bonus; drop any leftover elite speed modifier.
        if (speed != null) speed.removeModifier(ELITE_SPEED_ID);
    }

    /**
     * Applies the three Bloated modifiers. Scale is stored as scale - 1 so a config scale of 1.5
     * means 50% larger; a scale of exactly 1 gives 0, which removes any existing scale modifier
     * and adds none.
     */
    public static void applyBloated(LivingEntity entity) {
        double scale = Config.BLOATED_SCALE.get();
        double healthBonus = Config.BLOATED_HEALTH_BONUS.get();

        AttributeInstance scaleAttr = entity.getAttribute(Attributes.SCALE);
        ensurePermanentModifier(scaleAttr, BLOATED_SCALE_ID, scale - 1.0D, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

        AttributeInstance health = entity.getAttribute(Attributes.MAX_HEALTH);
        // As with Elite, the heal happens only when the health modifier was added or changed.
        if (ensurePermanentModifier(health, BLOATED_HEALTH_ID, healthBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)) {
            entity.setHealth(entity.getMaxHealth());
        }

        AttributeInstance knockback = entity.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
        // Knockback resistance is flat (ADD_VALUE), unlike the multiplied health and scale.
        ensurePermanentModifier(knockback, BLOATED_KNOCKBACK_ID, Config.BLOATED_KNOCKBACK_RESISTANCE.get(), AttributeModifier.Operation.ADD_VALUE);
    }

    /**
     * Uses the same modifier ids as Bloated, so a mob with both flags ends up with one set of
     * Bloated modifiers, not two.
     */
    public static void applyBloatedLeader(LivingEntity entity) {
        // The Bloated King itself gets the normal Bloated attributes.
        applyBloated(entity);
    }

    /**
     * Adds or updates the Monster max-health multiplier, healing to full only on a change.
     */
    public static void applyMonster(LivingEntity entity) {
        AttributeInstance health = entity.getAttribute(Attributes.MAX_HEALTH);
        if (ensurePermanentModifier(health, MONSTER_HEALTH_ID, Config.MONSTER_HEALTH_BONUS.get(), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL)) {
            entity.setHealth(entity.getMaxHealth());
        }
    }

    /**
     * Sets the growth modifiers to stacks times the per-stack config amounts. For example, 3
     * stacks at 0.1 scale per stack give a +0.3 total multiplier. Zero stacks removes them through
     * ensurePermanentModifier.
     */
    private static void applyBloatedLeaderGrowth(LivingEntity entity, int stacks, boolean preserveHealthRatio) {
        // The stack count is clamped to between 0 and the configured maximum before it is used.
        int clamped = Mth.clamp(stacks, 0, Config.BLOATED_LEADER_MAX_STACKS.get());
        // The health fraction is read before the max-health modifier changes, so it can be
        // restored afterwards.
        float healthRatio = entity.getMaxHealth() <= 0.0F ? 1.0F : entity.getHealth() / entity.getMaxHealth();

        ensurePermanentModifier(entity.getAttribute(Attributes.SCALE), BLOATED_LEADER_GROWTH_SCALE_ID,
                clamped * Config.BLOATED_LEADER_SCALE_PER_STACK.get(), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        ensurePermanentModifier(entity.getAttribute(Attributes.MAX_HEALTH), BLOATED_LEADER_GROWTH_HEALTH_ID,
                clamped * Config.BLOATED_LEADER_HEALTH_PER_STACK.get(), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        ensurePermanentModifier(entity.getAttribute(Attributes.KNOCKBACK_RESISTANCE), BLOATED_LEADER_GROWTH_KNOCKBACK_ID,
                clamped * Config.BLOATED_LEADER_KNOCKBACK_PER_STACK.get(), AttributeModifier.Operation.ADD_VALUE);

        // When preserveHealthRatio is false, the caller takes over restoring health.
        if (preserveHealthRatio) entity.setHealth(Mth.clamp(entity.getMaxHealth() * healthRatio, 0.01F, entity.getMaxHealth()));
    }

    /**
     * Makes an attribute carry exactly one permanent modifier with this id, amount and operation.
     * Returns false when the attribute is missing or the modifier already matches within 0.0001,
     * and true when something was replaced or removed. Callers use true to decide whether to heal.
     */
    private static boolean ensurePermanentModifier(AttributeInstance attribute, ResourceLocation id, double amount, AttributeModifier.Operation operation) {
        if (attribute == null) return false;
        AttributeModifier existing = attribute.getModifier(id);
        if (existing != null && Math.abs(existing.amount() - amount) < 0.0001D && existing.operation() == operation) return false;
        if (existing != null) attribute.removeModifier(id);
        // An amount near zero means the old modifier is removed and no new one is added, yet the
        // call still reports a change.
        if (Math.abs(amount) > 0.0001D) attribute.addPermanentModifier(new AttributeModifier(id, amount, operation));
        return true;
    }

    /**
     * Rebuilds every permanent flag-based attribute modifier from stored flags and current config,
     * for example so a config change reaches mobs that already exist.
     */
    public static void reconcilePersistentAttributes(LivingEntity entity) {
        // The health fraction is captured first because the apply calls may heal to full when they
        // change a modifier; the last line restores the fraction and undoes that heal.
        float ratio = entity.getMaxHealth() <= 0.0F ? 1.0F : entity.getHealth() / entity.getMaxHealth();
        if (has(entity, TAG_ELITE)) applyElite(entity);
        if (has(entity, TAG_BLOATED)) applyBloated(entity);
        if (has(entity, TAG_BLOATED_LEADER)) applyBloatedLeader(entity);
        if (has(entity, TAG_MONSTER)) applyMonster(entity);
        int growth = getInt(entity, TAG_BLOATED_LEADER_GROWTH);
        // Passes false because the health restore below covers growth as well.
        if (growth > 0) applyBloatedLeaderGrowth(entity, growth, false);
        entity.setHealth(Mth.clamp(entity.getMaxHealth() * ratio, 0.01F, entity.getMaxHealth()));
    }

    /**
     * Adds the berserk speed and damage multipliers as transient modifiers, which are not saved
     * with the entity. Each is added only if absent, so a config change does not alter a modifier
     * that is already active.
     */
    public static void applyBerserk(LivingEntity entity) {
        boolean wasActive = has(entity, TAG_BERSERK_ACTIVE);
        double speedBonus = Config.BERSERK_SPEED_BONUS.get();
        double damageBonus = Config.BERSERK_DAMAGE_BONUS.get();

        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && speed.getModifier(BERSERK_SPEED_ID) == null) {
            speed.addTransientModifier(new AttributeModifier(BERSERK_SPEED_ID, speedBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }

        AttributeInstance damage = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null && damage.getModifier(BERSERK_DAMAGE_ID) == null) {
            damage.addTransientModifier(new AttributeModifier(BERSERK_DAMAGE_ID, damageBonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }

        // The visual and the sync happen only on the activation edge, not on every call while
        // berserk is already active.
        if (!wasActive) {
            set(entity, TAG_BERSERK_ACTIVE, true);
            if (entity.level() instanceof ServerLevel level) {
                ModNetwork.sendVisual(entity, ModifierVisualPayload.BERSERK_ACTIVATE, entity.position());
            }
            ModNetwork.syncEntity(entity);
        }
    }

    /**
     * Does nothing unless BerserkActive is set; otherwise it removes both modifiers, clears the
     * flag and syncs.
     */
    public static void removeBerserk(LivingEntity entity) {
        if (!has(entity, TAG_BERSERK_ACTIVE)) return;
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(BERSERK_SPEED_ID);

        AttributeInstance damage = entity.getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) damage.removeModifier(BERSERK_DAMAGE_ID);

        set(entity, TAG_BERSERK_ACTIVE, false);
        ModNetwork.syncEntity(entity);
    }

    /**
     * Adds a permanent speed multiplier once; a bonus within 0.001 of zero is skipped, and an
     * existing modifier is left as it is even if the config has since changed.
     */
    public static void applySecondLifeBonus(LivingEntity entity) {
        double bonus = Config.SECOND_LIFE_SPEED_BONUS.get();
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null && speed.getModifier(SECOND_LIFE_SPEED_ID) == null && Math.abs(bonus) > 0.001D) {
            speed.addPermanentModifier(new AttributeModifier(SECOND_LIFE_SPEED_ID, bonus, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Chooses between the cracked and the intact absorption config values, converted to float; the
     * caller applies it to the damage.
     */
    public static float armoredAbsorption(LivingEntity entity) {
        return (has(entity, TAG_ARMORED_CRACKED) ? Config.ARMORED_CRACKED_ABSORB_PERCENT.get() : Config.ARMORED_ABSORB_PERCENT.get()).floatValue();
    }

    /**
     * Counts hits toward cracking an intact Armored mob, and once the count reaches
     * ARMORED_DURABILITY_HITS marks it cracked, adds the cracked speed modifier, plays the break
     * sounds and syncs.
     */
    public static void recordArmoredHit(LivingEntity entity, DamageSource source, ServerLevel level) {
        if (!has(entity, TAG_ARMORED) || has(entity, TAG_ARMORED_CRACKED)) return;
        // Only hits whose direct or causing entity is living are counted, so environmental damage
        // such as falling or fire does not wear the armor.
        if (!(source.getDirectEntity() instanceof LivingEntity) && !(source.getEntity() instanceof LivingEntity)) return;

        int hits = getInt(entity, TAG_ARMORED_HITS) + 1;
        setInt(entity, TAG_ARMORED_HITS, hits);
        // For example, with a durability of 5, hits 1 to 4 only raise the counter and the fifth
        // counted hit cracks the armor.
        if (hits < Config.ARMORED_DURABILITY_HITS.get()) return;

        set(entity, TAG_ARMORED_CRACKED, true);
        // Cracking is one-way here: the early return above stops any further counting.
        applyArmoredCrackedSpeed(entity);

        double y = entity.getY() + entity.getBbHeight() * 0.55D;
        level.playSound(null, entity.getX(), y, entity.getZ(), SoundEvents.ITEM_BREAK, SoundSource.HOSTILE, 1.0F, 0.72F);
        level.playSound(null, entity.getX(), y, entity.getZ(), SoundEvents.ANVIL_LAND, SoundSource.HOSTILE, 0.35F, 1.55F);
        ModNetwork.syncEntity(entity);
    }

    public static void applyArmoredCrackedSpeed(LivingEntity entity) {
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        ensurePermanentModifier(speed, ARMORED_CRACKED_SPEED_ID, Config.ARMORED_CRACKED_SPEED_BONUS.get(), AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    /**
     * Starts the fuse once; further calls while primed return at once and do not reset it. The
     * sound, visual and sync go out only on this first call.
     */
    public static void primeExplosion(LivingEntity entity, ServerLevel level) {
        if (has(entity, TAG_EXPLOSIVE_PRIMED)) return;
        set(entity, TAG_EXPLOSIVE_PRIMED, true);
        setInt(entity, TAG_EXPLOSIVE_FUSE, Config.EXPLOSIVE_FUSE_TICKS.get());
        level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.TNT_PRIMED, SoundSource.HOSTILE, 0.85F, 1.15F);
        // The fuse length travels to the client in the x component of the vector.
        ModNetwork.sendVisual(entity, ModifierVisualPayload.EXPLOSIVE_PRIME, new Vec3(Config.EXPLOSIVE_FUSE_TICKS.get(), 0.0D, 0.0D));
        ModNetwork.syncEntity(entity);
    }

    /**
     * Counts the fuse down by one per call. Returns true only on the call where it reaches 0,
     * after clearing ExplosivePrimed, so the caller can act on the detonation exactly once.
     */
    public static boolean tickExplosionFuse(LivingEntity entity, ServerLevel level) {
        if (!has(entity, TAG_EXPLOSIVE_PRIMED)) return false;
        int fuse = getInt(entity, TAG_EXPLOSIVE_FUSE);
        if (fuse <= 0) return false;
        fuse--;
        setInt(entity, TAG_EXPLOSIVE_FUSE, fuse);

        // A tick sound plays every 4 ticks, with pitch rising from 1.1 toward 1.85 as the fuse
        // runs down. For example, fuse 20 of 40 gives progress 0.5 and pitch 1.475.
        if (fuse % 4 == 0) {
            double progress = 1.0D - (double) fuse / Math.max(1, Config.EXPLOSIVE_FUSE_TICKS.get());
            float pitch = (float) (1.1D + progress * 0.75D);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(), SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.HOSTILE, 0.45F, pitch);
        }

        // Any remaining fuse keeps the mob primed; only zero clears the flag.
        if (fuse > 0) return false;
        set(entity, TAG_EXPLOSIVE_PRIMED, false);
        return true;
    }

    /**
     * Runs one tick of the pouncer cycle: a cooldown, then a 12-tick windup in which the mob is
     * slowed, then a leap toward the target on the windup's last tick.
     */
    public static void tickPouncer(Mob mob, ServerLevel level) {
        if (!has(mob, TAG_POUNCER) || !Boolean.TRUE.equals(Config.POUNCER_ENABLED.get()) || !mob.isAlive()) return;

        int windup = getInt(mob, TAG_POUNCER_WINDUP);
        LivingEntity target = mob.getTarget();

        if (windup > 0) {
            // Horizontal motion drops to 30% each windup tick while vertical motion is kept, so
            // the mob stays grounded and nearly still before the leap.
            mob.setDeltaMovement(mob.getDeltaMovement().multiply(0.30D, 1.0D, 0.30D));
            setInt(mob, TAG_POUNCER_WINDUP, windup - 1);

            // On the last windup tick the leap happens only if the target is still there and
            // alive; otherwise the windup just ends, and the cooldown is rerolled when the next
            // tick finds it at 0 or below.
            if (windup == 1 && target != null && target.isAlive()) {
                Vec3 horizontal = new Vec3(target.getX() - mob.getX(), 0.0D, target.getZ() - mob.getZ());
                // A horizontal gap under 0.1 blocks (0.01 squared) gives no usable direction, so
                // no leap is made, but the cooldown is still set.
                if (horizontal.lengthSqr() > 0.01D) {
                    ModNetwork.sendVisual(mob, ModifierVisualPayload.POUNCER_LEAP, mob.position());
                    horizontal = horizontal.normalize().scale(Config.POUNCER_HORIZONTAL_POWER.get());
                    mob.setDeltaMovement(horizontal.x, Config.POUNCER_VERTICAL_POWER.get(), horizontal.z);
                    mob.hasImpulse = true;
                    level.playSound(null, mob.getX(), mob.getY(), mob.getZ(), SoundEvents.BREEZE_JUMP, SoundSource.HOSTILE, 0.9F, 0.82F);
                }
                // Cooldown is drawn inclusively between the two config bounds in either order,
                // through randomBetween.
                setInt(mob, TAG_POUNCER_COOLDOWN, randomBetween(mob, Config.POUNCER_COOLDOWN_MIN.get(), Config.POUNCER_COOLDOWN_MAX.get()));
            }
            return;
        }

        // A stored value of 0 or less, including a never-set key, is replaced by a fresh roll
        // before counting down.
        int cooldown = getInt(mob, TAG_POUNCER_COOLDOWN);
        if (cooldown <= 0) cooldown = randomBetween(mob, Config.POUNCER_COOLDOWN_MIN.get(), Config.POUNCER_COOLDOWN_MAX.get());
        cooldown--;
        setInt(mob, TAG_POUNCER_COOLDOWN, cooldown);

        // A pounce starts only on the tick the cooldown reaches 0, with a living target at 2.5 to
        // 12 blocks (6.25 and 144 are the squares), the mob on the ground and in line of sight. If
        // any check fails, the stored 0 is rerolled on the next tick.
        if (cooldown <= 0 && target != null && target.isAlive() && mob.onGround()
                && mob.distanceToSqr(target) >= 6.25D && mob.distanceToSqr(target) <= 144.0D
                && mob.hasLineOfSight(target)) {
            // Setting the windup moves the next 12 calls into the branch above.
            setInt(mob, TAG_POUNCER_WINDUP, 12);
            ModNetwork.sendVisual(mob, ModifierVisualPayload.POUNCER_WINDUP, target.position());
            level.playSound(null, mob.getX(), mob.getY(), mob.getZ(), SoundEvents.BREEZE_CHARGE, SoundSource.HOSTILE, 0.7F, 0.72F);
        }
    }

    /**
     * Runs one tick of the cursed cycle: it either advances an orb already in flight or counts the
     * cooldown down and fires a new orb.
     */
    public static void tickCursed(Mob mob, ServerLevel level) {
        // Cursed fires a slow projectile; the debuff is applied when it reaches the target.
        if (!has(mob, TAG_CURSED) || !Boolean.TRUE.equals(Config.CURSED_ENABLED.get()) || !mob.isAlive()) return;

        // While an orb is in flight the cooldown does not count down.
        int shotTicks = getInt(mob, TAG_CURSED_SHOT_TICKS);
        if (shotTicks > 0) {
            tickCurseOrb(mob, level, shotTicks);
            return;
        }

        int cooldown = getInt(mob, TAG_CURSED_COOLDOWN);
        if (cooldown <= 0) cooldown = randomBetween(mob, Config.CURSED_COOLDOWN_MIN.get(), Config.CURSED_COOLDOWN_MAX.get());
        cooldown--;
        setInt(mob, TAG_CURSED_COOLDOWN, cooldown);

        LivingEntity target = mob.getTarget();
        // Fires only at a living target within 16 blocks (256 is the square) and in line of sight,
        // on the tick the cooldown reaches 0.
        if (cooldown <= 0 && target != null && target.isAlive() && mob.distanceToSqr(target) <= 256.0D && mob.hasLineOfSight(target)) {
            CompoundTag data = getData(mob);
            // The orb starts 0.35 blocks ahead of the eyes along the view direction.
            Vec3 start = mob.getEyePosition().add(mob.getViewVector(1.0F).scale(0.35D));
            data.putUUID(TAG_CURSED_TARGET, target.getUUID());
            data.putDouble(TAG_CURSED_X, start.x);
            data.putDouble(TAG_CURSED_Y, start.y);
            data.putDouble(TAG_CURSED_Z, start.z);
            // The orb flies for at most 80 ticks. All shot fields go into one compound and are
            // written back once.
            data.putInt(TAG_CURSED_SHOT_TICKS, 80);
            mob.getPersistentData().put(TAG_ROOT, data);
            setInt(mob, TAG_CURSED_COOLDOWN, randomBetween(mob, Config.CURSED_COOLDOWN_MIN.get(), Config.CURSED_COOLDOWN_MAX.get()));
            level.playSound(null, mob.getX(), mob.getEyeY(), mob.getZ(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.HOSTILE, 0.75F, 0.72F);
            ModNetwork.sendVisual(mob, ModifierVisualPayload.CURSED_CAST, new Vec3(target.getId(), 0.0D, 0.0D));
        }
    }

    /**
     * Moves the orb one step toward a slightly led aim point and ends it on a missing or dead
     * target, a block in the way, a hit, or running out of ticks. Every ending except a hit sends
     * CURSED_END; a hit sends CURSED_HIT through applyRandomCurse.
     */
    private static void tickCurseOrb(Mob source, ServerLevel level, int ticksLeft) {
        CompoundTag data = getData(source);
        if (!data.hasUUID(TAG_CURSED_TARGET)) {
            ModNetwork.sendVisual(source, ModifierVisualPayload.CURSED_END, Vec3.ZERO);
            setInt(source, TAG_CURSED_SHOT_TICKS, 0);
            return;
        }

        // The target is looked up by UUID in this level only, so a target that left the level ends
        // the orb.
        Entity found = level.getEntity(data.getUUID(TAG_CURSED_TARGET));
        if (!(found instanceof LivingEntity target) || !target.isAlive()) {
            ModNetwork.sendVisual(source, ModifierVisualPayload.CURSED_END, Vec3.ZERO);
            setInt(source, TAG_CURSED_SHOT_TICKS, 0);
            return;
        }

        Vec3 pos = new Vec3(getDouble(source, TAG_CURSED_X), getDouble(source, TAG_CURSED_Y), getDouble(source, TAG_CURSED_Z));
        // Step length per tick is the config speed times 1.6, clamped to between 0.34 and 1.20
        // blocks. For example, a config speed of 0.5 gives 0.8.
        double speed = Mth.clamp(Config.CURSED_PROJECTILE_SPEED.get() * 1.60D, 0.34D, 1.20D);
        Vec3 targetPos = target.position().add(0.0D, target.getBbHeight() * 0.52D, 0.0D);

        // Aim slightly ahead of the target's movement.
        double rawDistance = targetPos.distanceTo(pos);
        // The lead is the estimated travel time, capped at 5 ticks, applied at 72% of the target's
        // current velocity. For example, 4 blocks at 0.8 per tick gives 5 ticks, so the aim moves
        // 3.6 ticks' worth of velocity ahead.
        double leadTicks = Mth.clamp(rawDistance / speed, 0.0D, 5.0D);
        targetPos = targetPos.add(target.getDeltaMovement().scale(leadTicks * 0.72D));

        Vec3 direction = targetPos.subtract(pos);
        double distance = direction.length();
        // When the aim point is within one step, the orb lands on it exactly instead of
        // overshooting.
        Vec3 next = distance <= speed ? targetPos : pos.add(direction.normalize().scale(speed));

        // Block collision is checked along this tick's segment before the hit test, so a wall
        // between the orb and the target stops it first.
        HitResult blockHit = level.clip(new ClipContext(pos, next, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source));
        if (blockHit.getType() == HitResult.Type.BLOCK) {
            ModNetwork.sendVisual(source, ModifierVisualPayload.CURSED_END, pos);
            setInt(source, TAG_CURSED_SHOT_TICKS, 0);
            return;
        }

        // Generous hit box around the target.
        AABB forgivingHitbox = target.getBoundingBox().inflate(0.44D);
        // The segment also counts as a hit when it passes through the enlarged box, so a fast orb
        // cannot skip past the target between two positions.
        boolean crossedTarget = forgivingHitbox.contains(pos) || forgivingHitbox.contains(next)
                || forgivingHitbox.clip(pos, next).isPresent();
        // Being within 0.62 blocks of the aim point also counts as a hit.
        if (distance <= 0.62D || crossedTarget) {
            applyRandomCurse(source, target, level);
            setInt(source, TAG_CURSED_SHOT_TICKS, 0);
            return;
        }

        setDouble(source, TAG_CURSED_X, next.x);
        setDouble(source, TAG_CURSED_Y, next.y);
        setDouble(source, TAG_CURSED_Z, next.z);
        // A stored value of 0 after the last tick returns tickCursed to its cooldown branch on the
        // next call.
        setInt(source, TAG_CURSED_SHOT_TICKS, ticksLeft - 1);

        if (ticksLeft <= 1) {
            // Out of time: send the end visual at the orb's last position.
            ModNetwork.sendVisual(source, ModifierVisualPayload.CURSED_END, next);
        }
    }

    /**
     * Picks one of three level-I debuffs with equal chance: roll 0 is Weakness for 100 ticks, 1 is
     * Slowness for 80, 2 is Darkness for 60. The roll is passed to the client in the visual's y
     * component.
     */
    private static void applyRandomCurse(Mob source, LivingEntity target, ServerLevel level) {
        int roll = source.getRandom().nextInt(3);
        MobEffectInstance effect = switch (roll) {
            case 0 -> new MobEffectInstance(MobEffects.WEAKNESS, 100, 0);
            case 1 -> new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 0);
            default -> new MobEffectInstance(MobEffects.DARKNESS, 60, 0);
        };
        target.addEffect(effect, source);
        ModNetwork.sendVisual(source, ModifierVisualPayload.CURSED_HIT, new Vec3(target.getId(), roll, 0.0D));
        level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.HOSTILE, 0.75F, 1.22F);
    }

    /**
     * Periodically gives growth stacks to the nearest hostile non-boss mobs around a Bloated King,
     * up to the configured target count and per-mob stack cap.
     */
    public static void tickBloatedLeader(Mob leader, ServerLevel level) {
        if (!has(leader, TAG_BLOATED_LEADER) || !Boolean.TRUE.equals(Config.BLOATED_LEADER_ENABLED.get()) || !leader.isAlive()) return;

        // The interval is never below 20 ticks.
        int interval = Math.max(20, Config.BLOATED_LEADER_INTERVAL_TICKS.get());
        // The entity id offsets each king's pulse so kings do not all fire on the same tick;
        // floorMod keeps the result non-negative. For example, with interval 100 and id 3 the
        // offset is 93, so it fires when tickCount mod 100 is 7.
        if (Math.floorMod(leader.tickCount + leader.getId() * 31, interval) != 0) return;

        double radius = Config.BLOATED_LEADER_RADIUS.get();
        // The search area is the bounding box grown by the radius, a box rather than a sphere;
        // other Bloated Kings are not excluded.
        List<Mob> targets = level.getEntitiesOfClass(Mob.class, leader.getBoundingBox().inflate(radius), mob ->
                mob != leader && mob.isAlive() && isHostile(mob) && !isBoss(mob));

        targets.sort(Comparator.comparingDouble(leader::distanceToSqr));
        // The limit covers the nearest mobs in sorted order; a mob already at max stacks uses up a
        // slot without growing, so it does not let a farther mob in.
        int limit = Math.min(targets.size(), Config.BLOATED_LEADER_MAX_TARGETS.get());
        int changed = 0;

        for (int index = 0; index < limit; index++) {
            Mob target = targets.get(index);
            int oldStacks = getInt(target, TAG_BLOATED_LEADER_GROWTH);
            if (oldStacks >= Config.BLOATED_LEADER_MAX_STACKS.get()) continue;

            int newStacks = oldStacks + 1;
            setInt(target, TAG_BLOATED_LEADER_GROWTH, newStacks);
            // Growth keeps each target's health fraction, so growing raises max health without
            // healing.
            applyBloatedLeaderGrowth(target, newStacks, true);
            ModNetwork.syncEntity(target);
            ModNetwork.sendVisual(leader, ModifierVisualPayload.BLOATED_LEADER_GROWTH, new Vec3(target.getId(), newStacks, 0.0D));
            changed++;
        }

        // The bloom sound plays only when at least one mob actually grew.
        if (changed > 0) {
            level.playSound(null, leader.getX(), leader.getY() + leader.getBbHeight() * 0.55D, leader.getZ(), SoundEvents.SCULK_CATALYST_BLOOM, SoundSource.HOSTILE, 0.85F, 0.62F);
        }
    }

    /**
     * Runs one tick of the Monster cycle: a cooldown, then a windup that slows the monster and
     * pulls nearby players toward it, ending in a bite on the windup's last tick.
     */
    public static void tickMonster(Mob monster, ServerLevel level) {
        if (!has(monster, TAG_MONSTER) || !Boolean.TRUE.equals(Config.MONSTER_ENABLED.get()) || !monster.isAlive()) return;

        int windup = getInt(monster, TAG_MONSTER_WINDUP);
        if (windup > 0) {
            // Horizontal motion drops to 42% each windup tick; vertical motion is kept.
            monster.setDeltaMovement(monster.getDeltaMovement().multiply(0.42D, 1.0D, 0.42D));
            pullPlayersIntoMonsterMaw(monster, level, windup);
            setInt(monster, TAG_MONSTER_WINDUP, windup - 1);
            // With a windup of W ticks, players are pulled on all W calls and bitten on the last
            // one, after that call's pull.
            if (windup == 1) {
                bitePlayers(monster, level);
                setInt(monster, TAG_MONSTER_COOLDOWN, randomBetween(monster, Config.MONSTER_COOLDOWN_MIN.get(), Config.MONSTER_COOLDOWN_MAX.get()));
            }
            return;
        }

        int cooldown = getInt(monster, TAG_MONSTER_COOLDOWN);
        if (cooldown <= 0) cooldown = randomBetween(monster, Config.MONSTER_COOLDOWN_MIN.get(), Config.MONSTER_COOLDOWN_MAX.get());
        cooldown--;
        setInt(monster, TAG_MONSTER_COOLDOWN, cooldown);

        LivingEntity target = monster.getTarget();
        // The windup starts only when the current target is a living player who is not in creative
        // or spectator mode, is within the pull radius (compared squared) and is in line of sight,
        // on the tick the cooldown reaches 0.
        if (cooldown <= 0 && target instanceof Player player && !player.isCreative() && !player.isSpectator()
                && player.isAlive() && monster.distanceToSqr(player) <= Mth.square(Config.MONSTER_PULL_RADIUS.get())
                && monster.hasLineOfSight(player)) {
            int windupTicks = Config.MONSTER_WINDUP_TICKS.get();
            setInt(monster, TAG_MONSTER_WINDUP, windupTicks);
            ModNetwork.sendVisual(monster, ModifierVisualPayload.MONSTER_WINDUP, new Vec3(player.getId(), windupTicks, 0.0D));
            level.playSound(null, monster.getX(), monster.getY() + monster.getBbHeight() * 0.54D, monster.getZ(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 0.95F, 0.56F);
        }
    }

    /**
     * Pulls every eligible player inside the pull radius toward a point halfway up the monster,
     * with a force that grows as the windup nears its end.
     */
    private static void pullPlayersIntoMonsterMaw(Mob monster, ServerLevel level, int windup) {
        double radius = Config.MONSTER_PULL_RADIUS.get();
        Vec3 mouth = monster.position().add(0.0D, monster.getBbHeight() * 0.50D, 0.0D);
        List<Player> players = level.getEntitiesOfClass(Player.class, monster.getBoundingBox().inflate(radius), player ->
                player.isAlive() && !player.isCreative() && !player.isSpectator() && monster.hasLineOfSight(player));

        // charge rises from 0 toward 1 as the windup counts down. For example, with 20 windup
        // ticks, windup 20 gives 0 and windup 1 gives 0.95.
        float charge = 1.0F - (float) windup / Math.max(1, Config.MONSTER_WINDUP_TICKS.get());
        for (Player player : players) {
            Vec3 delta = mouth.subtract(player.position().add(0.0D, player.getBbHeight() * 0.35D, 0.0D));
            double distance = delta.length();
            // The box search covers its corners, so the exact distance test trims players outside
            // the radius; players closer than 0.15 blocks are skipped, since their direction would
            // be unstable.
            if (distance < 0.15D || distance > radius) continue;

            // For example, radius 8, distance 4 and charge 0.5 give (0.62 + 0.275) times clamp(0.5
            // + 0.35) = 0.895 times 0.85, about 0.76 of the configured strength.
            double strength = Config.MONSTER_PULL_STRENGTH.get() * (0.62D + charge * 0.55D) * Mth.clamp(distance / radius + 0.35D, 0.55D, 1.20D);
            Vec3 pull = delta.normalize().scale(strength);
            // Vertical pull is cut to 28% and floored at -0.03, so players are drawn in sideways
            // rather than pressed down hard.
            player.setDeltaMovement(player.getDeltaMovement().add(pull.x, Math.max(-0.03D, pull.y * 0.28D), pull.z));
            player.hasImpulse = true;
            // hurtMarked makes the server send the changed velocity to the player's client.
            player.hurtMarked = true;
        }
    }

    /**
     * Damages every eligible player whose point 35% up their height is within the bite radius of
     * the mouth. The visual and sounds go out even when no player is hit.
     */
    private static void bitePlayers(Mob monster, ServerLevel level) {
        double radius = Config.MONSTER_BITE_RADIUS.get();
        // A mob with no attack-damage attribute bites as if it had 2.
        double attack = monster.getAttribute(Attributes.ATTACK_DAMAGE) == null ? 2.0D : monster.getAttributeValue(Attributes.ATTACK_DAMAGE);
        // For example, attack 6 with a multiplier of 1.5 gives 9; the result is never below 1.
        float damage = (float) Math.max(1.0D, attack * Config.MONSTER_BITE_DAMAGE_MULTIPLIER.get());
        Vec3 mouth = monster.position().add(0.0D, monster.getBbHeight() * 0.50D, 0.0D);

        List<Player> players = level.getEntitiesOfClass(Player.class, monster.getBoundingBox().inflate(radius), player ->
                player.isAlive() && !player.isCreative() && !player.isSpectator()
                        && player.position().add(0.0D, player.getBbHeight() * 0.35D, 0.0D).distanceToSqr(mouth) <= radius * radius
                        && monster.hasLineOfSight(player));

        for (Player player : players) {
            player.hurt(level.damageSources().mobAttack(monster), damage);
        }

        ModNetwork.sendVisual(monster, ModifierVisualPayload.MONSTER_BITE, new Vec3(damage, players.size(), 0.0D));
        level.playSound(null, mouth.x, mouth.y, mouth.z, SoundEvents.RAVAGER_ATTACK, SoundSource.HOSTILE, 1.05F, 0.68F);
        level.playSound(null, mouth.x, mouth.y, mouth.z, SoundEvents.GENERIC_EAT, SoundSource.HOSTILE, 0.72F, 0.55F);
    }

    /**
     * Every 10 ticks, buffs the nearest hostile mobs within the aura box, up to LEADER_MAX_ALLIES,
     * with transient damage and speed multipliers. Bosses are not excluded.
     */
    public static void tickLeader(Mob leader, ServerLevel level) {
        if (!has(leader, TAG_LEADER) || !Boolean.TRUE.equals(Config.LEADER_ENABLED.get()) || !leader.isAlive() || leader.tickCount % 10 != 0) return;

        double radius = Config.LEADER_AURA_RADIUS.get();
        List<Mob> allies = level.getEntitiesOfClass(Mob.class, leader.getBoundingBox().inflate(radius), mob -> mob != leader && mob.isAlive() && isHostile(mob));

        allies.sort(Comparator.comparingDouble(leader::distanceToSqr));
        int allyLimit = Math.min(allies.size(), Config.LEADER_MAX_ALLIES.get());
        int visualLinks = 0;

        for (int index = 0; index < allyLimit; index++) {
            Mob ally = allies.get(index);
            AttributeInstance damage = ally.getAttribute(Attributes.ATTACK_DAMAGE);
            // ensureTransientModifier updates the amount in place if the config changed, and
            // otherwise leaves the modifier alone.
            ensureTransientModifier(damage, LEADER_AURA_DAMAGE_ID, Config.LEADER_DAMAGE_BONUS.get());
            AttributeInstance speed = ally.getAttribute(Attributes.MOVEMENT_SPEED);
            ensureTransientModifier(speed, LEADER_AURA_SPEED_ID, Config.LEADER_SPEED_BONUS.get());
            // The 30-tick timer is refreshed every 10 ticks, so the buff stays while the ally is
            // within range and lapses about 30 ticks after it is last refreshed.
            setInt(ally, TAG_LEADER_AURA_TICKS, 30);
            // Link visuals go out only on every other pulse (tickCount divisible by 20), at most 8
            // per pulse; short-circuiting means the counter advances only on those pulses.
            if (leader.tickCount % 20 == 0 && visualLinks++ < 8) {
                spawnLeaderLink(level, leader, ally);
            }
        }
    }

    private static void spawnLeaderLink(ServerLevel level, Mob leader, Mob ally) {
        // Visual only: links the leader to the buffed ally on clients.
        ModNetwork.sendVisual(leader, ModifierVisualPayload.LEADER_LINK, new Vec3(ally.getId(), 0.0D, 0.0D));
    }

    /**
     * Counts the aura timer down and removes both aura modifiers on the call where it reaches 0.
     * If it is called once per tick, the buff ends 30 ticks after its last refresh.
     */
    public static void tickLeaderAuraBuff(Mob mob) {
        int ticks = getInt(mob, TAG_LEADER_AURA_TICKS);
        if (ticks <= 0) return;
        ticks--;
        setInt(mob, TAG_LEADER_AURA_TICKS, ticks);

        if (ticks == 0) {
            AttributeInstance damage = mob.getAttribute(Attributes.ATTACK_DAMAGE);
            if (damage != null) damage.removeModifier(LEADER_AURA_DAMAGE_ID);
            AttributeInstance speed = mob.getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) speed.removeModifier(LEADER_AURA_SPEED_ID);
        }
    }

    /**
     * Transient counterpart of ensurePermanentModifier, always using ADD_MULTIPLIED_TOTAL; it
     * compares only the amount, and an amount near zero just removes the old modifier.
     */
    private static void ensureTransientModifier(AttributeInstance attribute, ResourceLocation id, double amount) {
        if (attribute == null) return;
        AttributeModifier existing = attribute.getModifier(id);
        if (existing != null && Math.abs(existing.amount() - amount) < 0.0001D) return;
        if (existing != null) attribute.removeModifier(id);
        if (Math.abs(amount) > 0.0001D) {
            attribute.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
    }

    /**
     * Returns an inclusive random int between the two bounds in either order. For example, (40,
     * 20) gives a value from 20 to 40.
     */
    private static int randomBetween(Mob mob, int first, int second) {
        int min = Math.min(first, second);
        int max = Math.max(first, second);
        return min + mob.getRandom().nextInt((max - min) + 1);
    }

    /**
     * Counts melee-style hits toward the dodge threshold and, on the hit that reaches it,
     * teleports the mob sideways. Returns true only when the teleport happened.
     */
    public static boolean tryDodge(LivingEntity entity, DamageSource source, ServerLevel level) {
        if (!has(entity, TAG_ELUSIVE) || !Boolean.TRUE.equals(Config.ELUSIVE_ENABLED.get())) return false;
        // Only a living direct attacker counts, so damage whose direct entity is a projectile
        // never advances the counter.
        if (!(source.getDirectEntity() instanceof LivingEntity)) return false;

        int need = getDodgeNeed(entity);
        // The threshold is rolled lazily the first time it is needed.
        if (need <= 0) need = rollDodgeNeed(entity);

        int hits = getHitCount(entity) + 1;
        // For example, with need 3, hits 1 and 2 are only stored and the third attempts a dodge.
        if (hits < need) {
            setHitCount(entity, hits);
            return false;
        }

        Vec3 oldPos = entity.position();
        Vec3 destination = findSafeDodgeDestination(entity, level, Config.ELUSIVE_DODGE_DISTANCE.get());
        // With no free spot, the counter is left one short of need, so the next qualifying hit
        // tries again at once.
        if (destination == null) {
            setHitCount(entity, Math.max(0, need - 1));
            return false;
        }

        // After a successful dodge the counter resets and a new threshold is rolled, so dodges
        // come at varying intervals.
        setHitCount(entity, 0);
        rollDodgeNeed(entity);
        entity.teleportTo(destination.x, destination.y, destination.z);
        level.playSound(null, oldPos.x, oldPos.y, oldPos.z, SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 0.45F, 1.75F);
        ModNetwork.sendVisual(entity, ModifierVisualPayload.ELUSIVE_DODGE, oldPos);
        return true;
    }

    /**
     * Tries up to 12 points at the given horizontal distance and the same height. Each must be in
     * a loaded chunk, inside the world border and free of collisions for the moved box; the first
     * that passes is returned, otherwise null.
     */
    private static Vec3 findSafeDodgeDestination(LivingEntity entity, ServerLevel level, double distance) {
        AABB originalBox = entity.getBoundingBox();
        float startYaw = entity.getRandom().nextFloat() * 360.0F;

        for (int attempt = 0; attempt < 12; attempt++) {
            // Each attempt turns by 137.5 degrees from a random start, which spreads the 12
            // directions around the circle without repeating; -sin and cos turn the yaw into x and
            // z offsets.
            float yaw = startYaw + attempt * 137.5F;
            double dx = -Mth.sin(yaw * Mth.DEG_TO_RAD) * distance;
            double dz = Mth.cos(yaw * Mth.DEG_TO_RAD) * distance;

            Vec3 candidate = entity.position().add(dx, 0.0D, dz);
            AABB candidateBox = originalBox.move(dx, 0.0D, dz);
            BlockPos candidateBlock = BlockPos.containing(candidate);

            if (!level.hasChunkAt(candidateBlock)) continue;
            if (!level.getWorldBorder().isWithinBounds(candidateBox)) continue;
            if (!level.noCollision(entity, candidateBox)) continue;

            return candidate;
        }

        return null;
    }

    /**
     * Plays the apply feedback for a tag: Armored gets only the sound, and every other tag gets 14
     * colored particles of its type around the body plus the same sound. Unknown tags fall back to
     * the Elite particle.
     */
    public static void spawnApplyEffect(LivingEntity entity, String tag, ServerLevel level) {
        if (TAG_ARMORED.equals(tag)) {
            double y = entity.getY() + entity.getBbHeight() * 0.5D;
            level.playSound(null, entity.getX(), y, entity.getZ(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.55F, 1.25F);
            return;
        }

        ParticleType<ColorParticleOption> type = switch (tag) {
            case TAG_ELITE -> ModParticles.ELITE_SIGIL.get();
            case TAG_SECOND_LIFE -> ModParticles.SECOND_LIFE_HEART.get();
            case TAG_VAMPIRIC -> ModParticles.VAMPIRIC_FANGS.get();
            case TAG_BERSERK -> ModParticles.BERSERK_FLAME.get();
            case TAG_EXPLOSIVE -> ModParticles.EXPLOSIVE_CHARGE.get();
            case TAG_BLOATED -> ModParticles.BLOATED_BUBBLE.get();
            case TAG_ELUSIVE -> ModParticles.ELUSIVE_ECHO.get();
            case TAG_THORNS -> ModParticles.THORNS_CLUSTER.get();
            case TAG_POUNCER -> ModParticles.POUNCER_CLAW.get();
            case TAG_CURSED -> ModParticles.CURSED_CRYSTAL.get();
            case TAG_LEADER -> ModParticles.LEADER_CROWN.get();
            case TAG_GOLDEN -> ModParticles.GOLDEN_COIN.get();
            case TAG_BLOATED_LEADER -> ModParticles.BLOATED_BUBBLE.get();
            case TAG_MONSTER -> ModParticles.BERSERK_FLAME.get();
            default -> ModParticles.ELITE_SIGIL.get();
        };

        double y = entity.getY() + entity.getBbHeight() * 0.5D;
        double spread = Math.max(0.25D, entity.getBbWidth() * 0.45D);
        // The particle type is paired with this fixed color value.
        ColorParticleOption icon = ColorParticleOption.create(type, 0xF2FFFFFF);
        // The particle spread is at least 0.25 horizontally and scales with the entity's width and
        // height.
        level.sendParticles(icon, entity.getX(), y, entity.getZ(), 14, spread, entity.getBbHeight() * 0.34D, spread, 0.075D);
        level.playSound(null, entity.getX(), y, entity.getZ(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.55F, 1.25F);
    }

    /**
     * Sends the thorns visual at the entity and plays a hurt sound at about half its height; the
     * damage itself is handled elsewhere.
     */
    public static void playThornsRetaliation(LivingEntity entity, ServerLevel level) {
        double y = entity.getY() + entity.getBbHeight() * 0.52D;
        ModNetwork.sendVisual(entity, ModifierVisualPayload.THORNS_RETALIATE, entity.position());
        level.playSound(null, entity.getX(), y, entity.getZ(), SoundEvents.PLAYER_HURT_SWEET_BERRY_BUSH, SoundSource.HOSTILE, 0.55F, 0.72F);
    }

    /**
     * Sends only the drain visual, aimed at a point 55% up the victim; the level argument is not
     * used.
     */
    public static void playVampiricHeal(LivingEntity entity, LivingEntity victim, ServerLevel level) {
        ModNetwork.sendVisual(entity, ModifierVisualPayload.VAMPIRIC_DRAIN, victim.position().add(0.0D, victim.getBbHeight() * 0.55D, 0.0D));
    }

    /**
     * Plays the totem sound only when the config allows it; no visual is sent.
     */
    public static void playSecondLifeEffects(LivingEntity entity, ServerLevel level) {
        double x = entity.getX();
        double y = entity.getY() + entity.getBbHeight() * 0.5D;
        double z = entity.getZ();

        if (Boolean.TRUE.equals(Config.SECOND_LIFE_SOUND.get())) {
            level.playSound(null, x, y, z, SoundEvents.TOTEM_USE, SoundSource.HOSTILE, 1.0F, 1.0F);
        }
    }

    /**
     * One draw option for tryAssignModifiers: the flag key, its relative weight from config, and
     * the display name added to the list.
     */
    private record ModifierEntry(String tag, double weight, String displayName) {}
}

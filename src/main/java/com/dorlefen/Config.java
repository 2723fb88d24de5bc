/*
 * Defines the mod's tunable settings as two NeoForge config specs. The server spec covers global
 * damage and health scaling, how many combat modifiers a hostile mob may roll, a blacklist, and
 * one section per modifier. The client spec covers visuals and language. Each setting is a public
 * static handle created exactly once in a static initializer. Builder push and pop calls group
 * keys into named sections, and defineInRange attaches a default with lower and upper bounds. Each
 * spec is finished by build() only after every define call in its block has run.
 */
package com.dorlefen;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Has no instance members; all state is static and is created when the class is first initialized,
 * so every reader shares the same handles.
 */
public class Config {
    /**
     * Must stay above the first static block because Java runs static field initializers and
     * static blocks in source order; moved below it, this field would still be null when push is
     * called.
     */
    public static final ModConfigSpec.Builder SERVER_BUILDER = new ModConfigSpec.Builder();
    /**
     * Left blank on purpose: the static block must assign it exactly once, and it does so only
     * after every server define call, so the built spec contains all sections.
     */
    public static final ModConfigSpec SERVER_SPEC;

    /**
     * Like every handle below, this is assigned exactly once in the static block; dropping its
     * define call stops compilation, because a blank static final field must be definitely
     * assigned.
     */
    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.DoubleValue DAMAGE_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue HEALTH_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue MODIFIERS_ENABLED;
    public static final ModConfigSpec.IntValue MAX_MODIFIERS;
    public static final ModConfigSpec.DoubleValue SINGLE_MODIFIER_CHANCE;
    public static final ModConfigSpec.DoubleValue DOUBLE_MODIFIER_CHANCE;
    public static final ModConfigSpec.DoubleValue TRIPLE_MODIFIER_CHANCE;
    public static final ModConfigSpec.DoubleValue FOUR_MODIFIER_CHANCE;
    public static final ModConfigSpec.DoubleValue BOSS_HEALTH_THRESHOLD;
    public static final ModConfigSpec.ConfigValue<String> NAME_LANGUAGE;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> MOB_BLACKLIST;

    public static final ModConfigSpec.BooleanValue ELITE_ENABLED;
    public static final ModConfigSpec.DoubleValue ELITE_CHANCE;
    public static final ModConfigSpec.DoubleValue ELITE_HEALTH_BONUS;
    public static final ModConfigSpec.BooleanValue SECOND_LIFE_ENABLED;
    public static final ModConfigSpec.DoubleValue SECOND_LIFE_CHANCE;
    public static final ModConfigSpec.DoubleValue SECOND_LIFE_HEALTH_PERCENT;
    public static final ModConfigSpec.DoubleValue SECOND_LIFE_BOSS_HEALTH_PERCENT;
    public static final ModConfigSpec.DoubleValue SECOND_LIFE_SPEED_BONUS;
    public static final ModConfigSpec.IntValue SECOND_LIFE_INVULN_TICKS;
    public static final ModConfigSpec.BooleanValue SECOND_LIFE_SOUND;
    public static final ModConfigSpec.BooleanValue SECOND_LIFE_PARTICLES;
    public static final ModConfigSpec.BooleanValue VAMPIRIC_ENABLED;
    public static final ModConfigSpec.DoubleValue VAMPIRIC_CHANCE;
    public static final ModConfigSpec.DoubleValue VAMPIRIC_HEAL_PERCENT;
    public static final ModConfigSpec.DoubleValue VAMPIRIC_MAX_HEAL_PERCENT;
    public static final ModConfigSpec.BooleanValue BERSERK_ENABLED;
    public static final ModConfigSpec.DoubleValue BERSERK_CHANCE;
    public static final ModConfigSpec.DoubleValue BERSERK_THRESHOLD;
    public static final ModConfigSpec.DoubleValue BERSERK_SPEED_BONUS;
    public static final ModConfigSpec.DoubleValue BERSERK_DAMAGE_BONUS;
    public static final ModConfigSpec.BooleanValue ARMORED_ENABLED;
    public static final ModConfigSpec.DoubleValue ARMORED_CHANCE;
    public static final ModConfigSpec.DoubleValue ARMORED_ABSORB_PERCENT;
    public static final ModConfigSpec.IntValue ARMORED_DURABILITY_HITS;
    public static final ModConfigSpec.DoubleValue ARMORED_CRACKED_ABSORB_PERCENT;
    public static final ModConfigSpec.DoubleValue ARMORED_CRACKED_SPEED_BONUS;
    public static final ModConfigSpec.BooleanValue EXPLOSIVE_ENABLED;
    public static final ModConfigSpec.DoubleValue EXPLOSIVE_CHANCE;
    public static final ModConfigSpec.DoubleValue EXPLOSIVE_POWER;
    public static final ModConfigSpec.IntValue EXPLOSIVE_FUSE_TICKS;
    public static final ModConfigSpec.BooleanValue BLOATED_ENABLED;
    public static final ModConfigSpec.DoubleValue BLOATED_CHANCE;
    public static final ModConfigSpec.DoubleValue BLOATED_SCALE;
    public static final ModConfigSpec.DoubleValue BLOATED_HEALTH_BONUS;
    public static final ModConfigSpec.DoubleValue BLOATED_KNOCKBACK_RESISTANCE;
    public static final ModConfigSpec.BooleanValue ELUSIVE_ENABLED;
    public static final ModConfigSpec.DoubleValue ELUSIVE_CHANCE;
    public static final ModConfigSpec.IntValue ELUSIVE_HITS_MIN;
    public static final ModConfigSpec.IntValue ELUSIVE_HITS_MAX;
    public static final ModConfigSpec.DoubleValue ELUSIVE_DODGE_DISTANCE;
    public static final ModConfigSpec.BooleanValue THORNS_ENABLED;
    public static final ModConfigSpec.DoubleValue THORNS_CHANCE;
    public static final ModConfigSpec.DoubleValue THORNS_REFLECT_PERCENT;
    public static final ModConfigSpec.BooleanValue GOLDEN_ENABLED;
    public static final ModConfigSpec.DoubleValue GOLDEN_CHANCE;
    public static final ModConfigSpec.DoubleValue GOLDEN_XP_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue POUNCER_ENABLED;
    public static final ModConfigSpec.DoubleValue POUNCER_CHANCE;
    public static final ModConfigSpec.IntValue POUNCER_COOLDOWN_MIN;
    public static final ModConfigSpec.IntValue POUNCER_COOLDOWN_MAX;
    public static final ModConfigSpec.DoubleValue POUNCER_HORIZONTAL_POWER;
    public static final ModConfigSpec.DoubleValue POUNCER_VERTICAL_POWER;
    public static final ModConfigSpec.BooleanValue CURSED_ENABLED;
    public static final ModConfigSpec.DoubleValue CURSED_CHANCE;
    public static final ModConfigSpec.IntValue CURSED_COOLDOWN_MIN;
    public static final ModConfigSpec.IntValue CURSED_COOLDOWN_MAX;
    public static final ModConfigSpec.DoubleValue CURSED_PROJECTILE_SPEED;
    public static final ModConfigSpec.BooleanValue LEADER_ENABLED;
    public static final ModConfigSpec.DoubleValue LEADER_CHANCE;
    public static final ModConfigSpec.DoubleValue LEADER_AURA_RADIUS;
    public static final ModConfigSpec.DoubleValue LEADER_DAMAGE_BONUS;
    public static final ModConfigSpec.DoubleValue LEADER_SPEED_BONUS;
    public static final ModConfigSpec.IntValue LEADER_MAX_ALLIES;
    public static final ModConfigSpec.BooleanValue BLOATED_LEADER_ENABLED;
    public static final ModConfigSpec.DoubleValue BLOATED_LEADER_CHANCE;
    public static final ModConfigSpec.DoubleValue BLOATED_LEADER_RADIUS;
    public static final ModConfigSpec.IntValue BLOATED_LEADER_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue BLOATED_LEADER_MAX_STACKS;
    public static final ModConfigSpec.IntValue BLOATED_LEADER_MAX_TARGETS;
    public static final ModConfigSpec.DoubleValue BLOATED_LEADER_SCALE_PER_STACK;
    public static final ModConfigSpec.DoubleValue BLOATED_LEADER_HEALTH_PER_STACK;
    public static final ModConfigSpec.DoubleValue BLOATED_LEADER_KNOCKBACK_PER_STACK;
    public static final ModConfigSpec.BooleanValue MONSTER_ENABLED;
    public static final ModConfigSpec.DoubleValue MONSTER_CHANCE;
    public static final ModConfigSpec.DoubleValue MONSTER_HEALTH_BONUS;
    public static final ModConfigSpec.IntValue MONSTER_COOLDOWN_MIN;
    public static final ModConfigSpec.IntValue MONSTER_COOLDOWN_MAX;
    public static final ModConfigSpec.IntValue MONSTER_WINDUP_TICKS;
    public static final ModConfigSpec.DoubleValue MONSTER_PULL_RADIUS;
    public static final ModConfigSpec.DoubleValue MONSTER_PULL_STRENGTH;
    public static final ModConfigSpec.DoubleValue MONSTER_BITE_RADIUS;
    public static final ModConfigSpec.DoubleValue MONSTER_BITE_DAMAGE_MULTIPLIER;

    static {
        // Every push here is paired with a pop before the next section starts; a missing pop would
        // nest the following keys under the previous section's path.
        SERVER_BUILDER.push("General");
        ENABLED = SERVER_BUILDER.comment("Enable global damage multiplier").define("enabled", true);
        // Bounded to 0.1..100.0; with the default 1.0 a 5-damage hit stays 5, while 2.0 would make
        // it 10.
        DAMAGE_MULTIPLIER = SERVER_BUILDER.comment("Global damage multiplier (1.0 = vanilla)").defineInRange("damageMultiplier", 1.0, 0.1, 100.0);
        HEALTH_MULTIPLIER = SERVER_BUILDER.comment("Global health multiplier (1.0 = no change)").defineInRange("healthMultiplier", 1.0, 0.1, 100.0);
        MODIFIERS_ENABLED = SERVER_BUILDER.comment("Enable modifier system").define("modifiersEnabled", true);
        // The file key naturalCombatModifierCap differs from the field name: renaming the field is
        // harmless, but renaming the key makes existing config files stop matching it. The upper
        // bound 4 matches the four exact-count chance settings that follow.
        MAX_MODIFIERS = SERVER_BUILDER.comment("Maximum number of ordinary combat modifiers generated on one mob; Elite and Golden are separate layers").defineInRange("naturalCombatModifierCap", 4, 1, 4);
        // Each exact-count chance is bounded to 0..1 on its own, and the spec does not tie them
        // together; the defaults 0.35 + 0.15 + 0.07 + 0.03 add up to 0.60.
        SINGLE_MODIFIER_CHANCE = SERVER_BUILDER.comment("Direct chance that a hostile mob naturally receives exactly one combat modifier").defineInRange("oneModifierDirectChance", 0.350, 0.0, 1.0);
        DOUBLE_MODIFIER_CHANCE = SERVER_BUILDER.comment("Direct chance that a hostile mob naturally receives exactly two combat modifiers").defineInRange("twoModifiersDirectChance", 0.150, 0.0, 1.0);
        TRIPLE_MODIFIER_CHANCE = SERVER_BUILDER.comment("Direct chance that a hostile mob naturally receives exactly three combat modifiers").defineInRange("threeModifiersDirectChance", 0.070, 0.0, 1.0);
        FOUR_MODIFIER_CHANCE = SERVER_BUILDER.comment("Direct chance that a hostile mob naturally receives exactly four combat modifiers").defineInRange("fourModifiersDirectChance", 0.030, 0.0, 1.0);
        BOSS_HEALTH_THRESHOLD = SERVER_BUILDER.comment("Fallback max-health threshold used to recognize modded bosses; bosses receive at most one modifier").defineInRange("bossHealthThreshold", 100.0, 20.0, 10000.0);
        // Defined with a string default and no explicit validator, so the spec accepts any string
        // here; nothing in this class limits it to en or ru.
        NAME_LANGUAGE = SERVER_BUILDER.comment("Language for modifier name tags on mobs: en or ru").define("nameLanguage", "en");
        // The validator admits an element only if it is a String; the four defaults show the
        // namespace:path form that entity IDs take.
        MOB_BLACKLIST = SERVER_BUILDER.comment("Entity IDs that never get modifiers or global HP mult").defineList("mobBlacklist", List.of("minecraft:iron_golem", "minecraft:snow_golem", "minecraft:villager", "minecraft:wandering_trader"), o -> o instanceof String);
        SERVER_BUILDER.pop();

        // Section names become the leading part of each key path, which is why many sections can
        // reuse keys such as enabled and chance without clashing.
        SERVER_BUILDER.push("Elite");
        ELITE_ENABLED = SERVER_BUILDER.comment("Promote mobs that already received three or four ordinary combat modifiers").define("enabled", true);
        ELITE_CHANCE = SERVER_BUILDER.comment("Additional promotion chance after receiving three or four ordinary combat modifiers").defineInRange("promotionChance", 0.250, 0.0, 1.0);
        // No comment() precedes this define, so the file carries no description for healthBonus;
        // comment() text attaches only to the define that directly follows it.
        ELITE_HEALTH_BONUS = SERVER_BUILDER.defineInRange("healthBonus", 0.20, 0.0, 5.0);
        SERVER_BUILDER.pop();

        SERVER_BUILDER.push("SecondLife");
        // Enabled and chance in this section are defined without comment() calls, so the file has
        // no description text for them.
        SECOND_LIFE_ENABLED = SERVER_BUILDER.define("enabled", true);
        SECOND_LIFE_CHANCE = SERVER_BUILDER.defineInRange("chance", 0.08, 0.0, 1.0);
        // The lower bound 0.05 rules out a zero fraction; at the default 0.5 a mob with 20 max
        // health comes back with 10.
        SECOND_LIFE_HEALTH_PERCENT = SERVER_BUILDER.comment("HP after revive as fraction of max (0.5 = 50%)").defineInRange("healthPercent", 0.5, 0.05, 1.0);
        // Same bounds as healthPercent; at the default 0.25, a boss with 200 max health would come
        // back with 50 rather than the 100 that healthPercent gives.
        SECOND_LIFE_BOSS_HEALTH_PERCENT = SERVER_BUILDER.comment("Reduced revive health fraction when the entity is recognized as a boss").defineInRange("bossHealthPercent", 0.25, 0.05, 1.0);
        // The range reaches down to -0.9, so this value can slow a revived mob as well as speed it
        // up; the default 0.3 on a base of 1.0 gives 1.3.
        SECOND_LIFE_SPEED_BONUS = SERVER_BUILDER.comment("Speed bonus after revive (0.3 = +30%)").defineInRange("reviveSpeedBonus", 0.3, -0.9, 3.0);
        // At 20 ticks per second, the default 20 is one second and the cap of 200 is ten seconds;
        // 0 gives no invulnerability window.
        SECOND_LIFE_INVULN_TICKS = SERVER_BUILDER.comment("Invulnerability ticks after revive").defineInRange("reviveInvulnerabilityTicks", 20, 0, 200);
        SECOND_LIFE_SOUND = SERVER_BUILDER.comment("Play totem sound on revive").define("playSound", true);
        SECOND_LIFE_PARTICLES = SERVER_BUILDER.comment("Spawn totem particles on revive (server burst)").define("playParticles", true);
        SERVER_BUILDER.pop();

        SERVER_BUILDER.push("Vampiric");
        VAMPIRIC_ENABLED = SERVER_BUILDER.define("enabled", true);
        VAMPIRIC_CHANCE = SERVER_BUILDER.defineInRange("chance", 0.1, 0.0, 1.0);
        VAMPIRIC_HEAL_PERCENT = SERVER_BUILDER.defineInRange("healPercent", 0.2, 0.0, 1.0);
        // For a mob with 40 max health, the default cap works out to 0.08 × 40 = 3.2 health per
        // attack; the lower bound 0.01 keeps the cap above zero.
        VAMPIRIC_MAX_HEAL_PERCENT = SERVER_BUILDER.comment("Maximum healing from one attack as a fraction of the mob's maximum health").defineInRange("maxHealPercent", 0.08, 0.01, 1.0);
        SERVER_BUILDER.pop();

        SERVER_BUILDER.push("Berserk");
        BERSERK_ENABLED = SERVER_BUILDER.define("enabled", true);
        BERSERK_CHANCE = SERVER_BUILDER.defineInRange("chance", 0.1, 0.0, 1.0);
        // Bounded to 0.05..0.9 so the value can be neither 0 nor 1; the default 0.3 against 20 max
        // health is 6 health.
        BERSERK_THRESHOLD = SERVER_BUILDER.defineInRange("threshold", 0.3, 0.05, 0.9);
        BERSERK_SPEED_BONUS = SERVER_BUILDER.defineInRange("speedBonus", 0.5, 0.0, 5.0);
        BERSERK_DAMAGE_BONUS = SERVER_BUILDER.defineInRange("damageBonus", 0.5, 0.0, 5.0);
        SERVER_BUILDER.pop();

        SERVER_BUILDER.push("Armored");
        ARMORED_ENABLED = SERVER_BUILDER.define("enabled", true);
        ARMORED_CHANCE = SERVER_BUILDER.defineInRange("chance", 0.1, 0.0, 1.0);
        // Both absorb fractions top out at 0.9; at defaults a 10-damage hit loses 5 while the
        // armor holds and 1.5 after it cracks.
        ARMORED_ABSORB_PERCENT = SERVER_BUILDER.comment("Damage absorption before the armor cracks").defineInRange("absorbPercent", 0.5, 0.0, 0.9);
        // The lower bound of 1 means at least one hit is needed before the armor cracks.
        ARMORED_DURABILITY_HITS = SERVER_BUILDER.comment("Direct hits absorbed before the armor cracks").defineInRange("durabilityHits", 4, 1, 20);
        ARMORED_CRACKED_ABSORB_PERCENT = SERVER_BUILDER.comment("Damage absorption after the armor cracks").defineInRange("crackedAbsorbPercent", 0.15, 0.0, 0.9);
        ARMORED_CRACKED_SPEED_BONUS = SERVER_BUILDER.comment("Movement speed gained after the armor cracks").defineInRange("crackedSpeedBonus", 0.1, 0.0, 2.0);
        SERVER_BUILDER.pop();

        SERVER_BUILDER.push("Explosive");
        EXPLOSIVE_ENABLED = SERVER_BUILDER.define("enabled", true);
        EXPLOSIVE_CHANCE = SERVER_BUILDER.defineInRange("chance", 0.07, 0.0, 1.0);
        // Power accepts 0.5 to 6.0; the fuse below is a separate tick count and does not scale
        // with it.
        EXPLOSIVE_POWER = SERVER_BUILDER.defineInRange("power", 2.0, 0.5, 6.0);
        EXPLOSIVE_FUSE_TICKS = SERVER_BUILDER.comment("Warning delay after death before detonation (20 ticks = 1 second)").defineInRange("fuseTicks", 16, 4, 60);
        SERVER_BUILDER.pop();

        SERVER_BUILDER.push("Bloated");
        BLOATED_ENABLED = SERVER_BUILDER.define("enabled", true);
        BLOATED_CHANCE = SERVER_BUILDER.defineInRange("chance", 0.08, 0.0, 1.0);
        // The scale cannot go below 1.0, so this section can only enlarge a mob; the default 1.2
        // is a 20% size increase.
        BLOATED_SCALE = SERVER_BUILDER.defineInRange("scale", 1.2, 1.0, 2.0);
        // A health bonus of 0.6 on a mob with 20 max health adds 12.
        BLOATED_HEALTH_BONUS = SERVER_BUILDER.defineInRange("healthBonus", 0.6, 0.0, 5.0);
        BLOATED_KNOCKBACK_RESISTANCE = SERVER_BUILDER.comment("Flat knockback resistance added to the mob").defineInRange("knockbackResistance", 0.5, 0.0, 1.0);
        SERVER_BUILDER.pop();

        SERVER_BUILDER.push("Elusive");
        ELUSIVE_ENABLED = SERVER_BUILDER.define("enabled", true);
        ELUSIVE_CHANCE = SERVER_BUILDER.defineInRange("chance", 0.08, 0.0, 1.0);
        // hitsMin and hitsMax both accept 1 to 20; with the defaults 3 and 5, the count drawn each
        // cycle is 3, 4 or 5.
        ELUSIVE_HITS_MIN = SERVER_BUILDER.comment("Min hits before a dodge (inclusive)").defineInRange("hitsMin", 3, 1, 20);
        ELUSIVE_HITS_MAX = SERVER_BUILDER.comment("Max hits before a dodge (inclusive), random each cycle").defineInRange("hitsMax", 5, 1, 20);
        ELUSIVE_DODGE_DISTANCE = SERVER_BUILDER.comment("Horizontal dodge distance in blocks").defineInRange("dodgeDistance", 0.5, 0.1, 2.0);
        SERVER_BUILDER.pop();

        SERVER_BUILDER.push("Thorns");
        THORNS_ENABLED = SERVER_BUILDER.define("enabled", true);
        THORNS_CHANCE = SERVER_BUILDER.defineInRange("chance", 0.1, 0.0, 1.0);
        // With the default 0.2, a 10-damage hit reflects 2 damage, taken from the raw 10 even when
        // Armored would have reduced the hit.
        THORNS_REFLECT_PERCENT = SERVER_BUILDER.comment("Fraction of raw incoming damage reflected before Armored absorption").defineInRange("rawReflectPercent", 0.2, 0.0, 1.0);
        SERVER_BUILDER.pop();

        SERVER_BUILDER.push("Golden");
        GOLDEN_ENABLED = SERVER_BUILDER.comment("Rare golden mob — multiplies XP dropped").define("enabled", true);
        GOLDEN_CHANCE = SERVER_BUILDER.comment("Chance (0.01 = 1%)").defineInRange("chance", 0.01, 0.0, 1.0);
        // With the default 4.0, a mob that would drop 5 XP after other bonuses drops 20 instead.
        GOLDEN_XP_MULTIPLIER = SERVER_BUILDER.comment("XP multiplier (4.0 = 4x base after other bonuses)").defineInRange("xpMultiplier", 4.0, 1.0, 20.0);
        SERVER_BUILDER.pop();

        SERVER_BUILDER.push("Pouncer");
        POUNCER_ENABLED = SERVER_BUILDER.define("enabled", true);
        POUNCER_CHANCE = SERVER_BUILDER.comment("Relative selection weight").defineInRange("chance", 0.08, 0.0, 1.0);
        // The defaults of 120 to 180 ticks span six to nine seconds at 20 ticks per second; both
        // ends share the 20..1200 range.
        POUNCER_COOLDOWN_MIN = SERVER_BUILDER.defineInRange("cooldownMin", 120, 20, 1200);
        POUNCER_COOLDOWN_MAX = SERVER_BUILDER.defineInRange("cooldownMax", 180, 20, 1200);
        POUNCER_HORIZONTAL_POWER = SERVER_BUILDER.defineInRange("horizontalPower", 1.05, 0.1, 3.0);
        POUNCER_VERTICAL_POWER = SERVER_BUILDER.defineInRange("verticalPower", 0.52, 0.1, 1.5);
        SERVER_BUILDER.pop();

        SERVER_BUILDER.push("Cursed");
        CURSED_ENABLED = SERVER_BUILDER.define("enabled", true);
        CURSED_CHANCE = SERVER_BUILDER.comment("Relative selection weight").defineInRange("chance", 0.07, 0.0, 1.0);
        // Cursed cooldowns have a higher floor of 40 ticks; the defaults of 160 to 240 ticks are
        // eight to twelve seconds.
        CURSED_COOLDOWN_MIN = SERVER_BUILDER.defineInRange("cooldownMin", 160, 40, 1200);
        CURSED_COOLDOWN_MAX = SERVER_BUILDER.defineInRange("cooldownMax", 240, 40, 1200);
        // At the default 0.34, the internal 1.6x homing multiplier described in the file comment
        // gives 0.34 × 1.6 = 0.544.
        CURSED_PROJECTILE_SPEED = SERVER_BUILDER.comment("Base speed; homing applies an internal 1.6x response multiplier").defineInRange("projectileSpeed", 0.34, 0.05, 1.0);
        SERVER_BUILDER.pop();

        SERVER_BUILDER.push("Leader");
        LEADER_ENABLED = SERVER_BUILDER.define("enabled", true);
        LEADER_CHANCE = SERVER_BUILDER.comment("Relative selection weight").defineInRange("chance", 0.06, 0.0, 1.0);
        // The radius accepts 2 to 32; the default 8.0 reaches 16 across from edge to edge.
        LEADER_AURA_RADIUS = SERVER_BUILDER.defineInRange("auraRadius", 8.0, 2.0, 32.0);
        // Damage and speed bonuses share the 0..2 range; the default 0.15 on a 4-damage ally hit
        // would be 0.6 extra.
        LEADER_DAMAGE_BONUS = SERVER_BUILDER.defineInRange("damageBonus", 0.15, 0.0, 2.0);
        LEADER_SPEED_BONUS = SERVER_BUILDER.defineInRange("speedBonus", 0.10, 0.0, 2.0);
        LEADER_MAX_ALLIES = SERVER_BUILDER.comment("Maximum nearest hostile allies buffed at once; bosses remain valid allies").defineInRange("maxAllies", 16, 1, 128);
        SERVER_BUILDER.pop();

        SERVER_BUILDER.push("BloatedLeader");
        BLOATED_LEADER_ENABLED = SERVER_BUILDER.comment("Enable the rare Bloated/Leader hybrid modifier").define("enabled", true);
        BLOATED_LEADER_CHANCE = SERVER_BUILDER.comment("Relative selection weight").defineInRange("chance", 0.04, 0.0, 1.0);
        BLOATED_LEADER_RADIUS = SERVER_BUILDER.defineInRange("growthRadius", 8.0, 2.0, 32.0);
        // The default of 120 ticks is one growth pulse every six seconds; the 20-tick floor is one
        // pulse per second at most.
        BLOATED_LEADER_INTERVAL_TICKS = SERVER_BUILDER.comment("Ticks between permanent growth pulses").defineInRange("growthIntervalTicks", 120, 20, 1200);
        // Stacks accept 1 to 12, so the per-stack values below cannot accumulate past twelve
        // multiples.
        BLOATED_LEADER_MAX_STACKS = SERVER_BUILDER.defineInRange("maximumGrowthStacks", 4, 1, 12);
        BLOATED_LEADER_MAX_TARGETS = SERVER_BUILDER.defineInRange("maximumTargetsPerPulse", 16, 1, 128);
        // The per-stack defaults multiplied over the default four stacks come to 4 × 0.025 = 0.10
        // scale, 4 × 0.075 = 0.30 health and 4 × 0.10 = 0.40 knockback resistance.
        BLOATED_LEADER_SCALE_PER_STACK = SERVER_BUILDER.defineInRange("scalePerStack", 0.025, 0.0, 0.25);
        BLOATED_LEADER_HEALTH_PER_STACK = SERVER_BUILDER.defineInRange("healthPerStack", 0.075, 0.0, 1.0);
        BLOATED_LEADER_KNOCKBACK_PER_STACK = SERVER_BUILDER.defineInRange("knockbackResistancePerStack", 0.10, 0.0, 1.0);
        SERVER_BUILDER.pop();

        SERVER_BUILDER.push("Monster");
        MONSTER_ENABLED = SERVER_BUILDER.comment("Enable the living-maw Monster modifier").define("enabled", true);
        MONSTER_CHANCE = SERVER_BUILDER.comment("Relative selection weight").defineInRange("chance", 0.05, 0.0, 1.0);
        // The default 0.15 on a mob with 20 max health adds 3.
        MONSTER_HEALTH_BONUS = SERVER_BUILDER.defineInRange("healthBonus", 0.15, 0.0, 5.0);
        // The defaults of 180 to 260 ticks are nine to thirteen seconds between attacks at 20
        // ticks per second.
        MONSTER_COOLDOWN_MIN = SERVER_BUILDER.defineInRange("attackCooldownMin", 180, 40, 1200);
        MONSTER_COOLDOWN_MAX = SERVER_BUILDER.defineInRange("attackCooldownMax", 260, 40, 1200);
        // The windup has its own 8..80 range, apart from the 40..1200 cooldown range; the default
        // 20 ticks is one second.
        MONSTER_WINDUP_TICKS = SERVER_BUILDER.defineInRange("mouthWindupTicks", 20, 8, 80);
        MONSTER_PULL_RADIUS = SERVER_BUILDER.defineInRange("pullRadius", 7.0, 2.0, 24.0);
        // Strength accepts 0.01 to 0.5, so the lower bound keeps it above zero.
        MONSTER_PULL_STRENGTH = SERVER_BUILDER.defineInRange("pullStrength", 0.11, 0.01, 0.5);
        // At the defaults, the bite radius of 2.5 is smaller than the pull radius of 7.0.
        MONSTER_BITE_RADIUS = SERVER_BUILDER.defineInRange("biteRadius", 2.5, 0.5, 8.0);
        // The multiplier may be 0.0; the default 0.60 applied to a 10-damage base gives 6.
        MONSTER_BITE_DAMAGE_MULTIPLIER = SERVER_BUILDER.defineInRange("biteDamageMultiplier", 0.60, 0.0, 5.0);
        SERVER_BUILDER.pop();

        // build() runs last so the finished spec holds every section defined above; a define
        // placed after this call would not be part of SERVER_SPEC.
        SERVER_SPEC = SERVER_BUILDER.build();
    }

    /**
     * A second, independent builder, so client keys form a spec of their own. It sits between the
     * two static blocks so it is initialized before the second block uses it.
     */
    public static final ModConfigSpec.Builder CLIENT_BUILDER = new ModConfigSpec.Builder();
    public static final ModConfigSpec CLIENT_SPEC;

    public static final ModConfigSpec.BooleanValue SHOW_PARTICLES;
    public static final ModConfigSpec.BooleanValue SHOW_MODIFIER_NAMES;
    public static final ModConfigSpec.DoubleValue PARTICLE_DENSITY;
    /**
     * Like nameLanguage, this accepts any string; the two language settings are stored in
     * different specs.
     */
    public static final ModConfigSpec.ConfigValue<String> CLIENT_LANGUAGE;

    static {
        CLIENT_BUILDER.push("Visuals");
        SHOW_PARTICLES = CLIENT_BUILDER.comment("Show modifier particles").define("showParticles", true);
        SHOW_MODIFIER_NAMES = CLIENT_BUILDER.comment("Show modifier name tags").define("showModifierNames", true);
        // Density accepts 0.1 to 3.0 around a default of 1.0, so halving it gives 0.5 and tripling
        // it hits the 3.0 cap.
        PARTICLE_DENSITY = CLIENT_BUILDER.comment("Particle density (client preference)").defineInRange("particleDensity", 1.0, 0.1, 3.0);
        CLIENT_LANGUAGE = CLIENT_BUILDER.comment("GUI language: en or ru").define("language", "en");
        CLIENT_BUILDER.pop();
        // Built only after the Visuals section is popped, following the same push, pop, then build
        // order as the server block.
        CLIENT_SPEC = CLIENT_BUILDER.build();
    }
}

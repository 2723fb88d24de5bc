/*
 * Tests the modifiers rolled when a hostile mob joins the level, and how a client that tracks the
 * mob learns about them. The pool and counts helpers limit which modifiers can roll and how many.
 * Each TestGame.zombie or game.spawn then adds a mob that rolls at once, while a tick is needed
 * before ClientModifierCache sees the result. Further tests cover the boss limit, the blacklist,
 * peaceful mobs, and how game.reload reconciles stored modifiers with changed config.
 */
package com.dorlefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import host.Game;
import host.VanillaEntities;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Job 2: hostile mobs that join the level get their modifiers, and the client that tracks them sees them. */
class NaturalModifiersTest {
    /** A modded hostile kind over the boss health threshold, known by no boss tag or name. */
    static final EntityType<Monster> BRUTE = new EntityType<>(Monster::new, MobCategory.MONSTER, 1.0F, 2.5F, Map.of(
            Attributes.MAX_HEALTH, 150.0, Attributes.MOVEMENT_SPEED, 0.25, Attributes.SCALE, 1.0), 10, Set.of());
    /** Hostile by its category alone: not an Enemy. */
    static final EntityType<Mob> LURKER = new EntityType<>(Mob::new, MobCategory.MONSTER, 0.6F, 1.9F, Map.of(
            Attributes.MAX_HEALTH, 20.0, Attributes.MOVEMENT_SPEED, 0.25), 5, Set.of());
    /** Another mod's hostile kind, othermod:ghoul. */
    static final EntityType<Monster> GHOUL = new EntityType<>(Monster::new, MobCategory.MONSTER, 0.6F, 1.95F, Map.of(Attributes.MAX_HEALTH, 20.0), 5, Set.of());

    static {
        // Registered as othermod:ghoul, so a bare "ghoul" in the blacklist has a namespaced id to
        // match.
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("othermod", "ghoul"), GHOUL);
    }

    @Test
    void hostileMobsJoinWithModifiersTheClientSees() {
        Game game = TestGame.fresh();
        Config.HEALTH_MULTIPLIER.set(2.0);
        Config.NAME_LANGUAGE.set("ru");
        TestGame.onlyModifier("BloatedLeader");
        // The king spawns while only BloatedLeader can roll, before the pool changes for the
        // champion.
        Monster king = TestGame.zombie(game, 20, 0);
        // The champion rolls three from this pool, then gets Elite (three combat modifiers) and
        // Golden (chance 1.0).
        pool("Bloated", "Monster", "Thorns");
        counts(0, 0, 1, 0);
        Config.ELITE_CHANCE.set(1.0);
        Config.GOLDEN_CHANCE.set(1.0);
        Monster champion = TestGame.zombie(game, -20, 0);
        // One tick sends both mobs' flags to the client.
        game.tick();

        assertEquals("Раздутый король", MobModifiers.getModifierList(king));
        // Base 20 x health multiplier 2 x 1.6 = 64.
        assertEquals(20 * 2 * 1.6, king.getMaxHealth(), 1e-3);
        assertEquals(king.getMaxHealth(), king.getHealth(), 1e-3);
        assertEquals(1.2, king.getAttributeValue(Attributes.SCALE), 1e-6);
        assertEquals(0.5, king.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6);
        // The client stores tags, not translated names.
        assertEquals("BloatedLeader", ClientModifierCache.get(king.getId()));

        List<String> names = List.of(MobModifiers.getModifierList(champion).split(", "));
        // The three pooled names come first in any order, followed by Elite and then Golden.
        assertEquals(Set.of("Раздутый", "Монстр", "Шипы"), Set.copyOf(names.subList(0, 3)));
        assertEquals(List.of("Элита", "Золотой"), names.subList(3, 5));
        // 20 x 2 x 1.6 x 1.15 x 1.2 = 88.32, so all five health factors multiply together.
        assertEquals(20 * 2 * 1.6 * 1.15 * 1.2, champion.getMaxHealth(), 1e-3);
        assertEquals(champion.getMaxHealth(), champion.getHealth(), 1e-3);
        // Sync flags follow a fixed order that does not depend on the roll order.
        assertEquals("Elite,Bloated,Thorns,Golden,Monster", ClientModifierCache.get(champion.getId()));
    }

    @Test
    void countRollUsesCumulativeBandsAndTheCap() {
        // With Golden and Elite off, the count equals the rolled band. With chances 0, 0.6, 0.4
        // and 0, the cumulative bands are [0, 0.6) for two and [0.6, 1.0) for three.
        Game game = TestGame.fresh();
        Config.GOLDEN_CHANCE.set(0.0);
        Config.ELITE_ENABLED.set(false);
        counts(0, 0.6, 0.4, 0);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 40; i++) seen.add(MobModifiers.countModifiers(TestGame.zombie(game, 0, 5)));
        assertEquals(Set.of(2, 3), seen, "a roll in [0.6, 1) is the third band, not nothing");

        // A four-chance of 1 always gives four distinct modifiers; MAX_MODIFIERS 2 then cuts a new
        // roll to two.
        counts(0, 0, 0, 1);
        Monster four = TestGame.zombie(game, 0, 5);
        assertEquals(4, Set.of(MobModifiers.getModifierList(four).split(", ")).size());
        Config.MAX_MODIFIERS.set(2);
        assertEquals(2, MobModifiers.countModifiers(TestGame.zombie(game, 0, 5)));

        // With nothing enabled the count is 0, the list prints as "-", and the client gets no
        // entry.
        TestGame.noModifiers();
        Monster plain = TestGame.zombie(game, 0, 5);
        game.tick();
        assertEquals(0, MobModifiers.countModifiers(plain));
        assertEquals("-", MobModifiers.getModifierList(plain));
        assertNull(ClientModifierCache.get(plain.getId()));
    }

    @Test
    void weightedPickNeverRepeatsAndSkipsZeroWeights() {
        Game game = TestGame.fresh();
        pool("Armored", "Thorns", "Vampiric");
        counts(0, 0, 0, 1);
        Config.ARMORED_CHANCE.set(0.0);
        Monster mob = TestGame.zombie(game, 0, 5);
        assertEquals("Vampiric,Thorns", MobModifiers.buildSyncFlags(mob));
        assertEquals(2, MobModifiers.getModifierList(mob).split(", ").length);

        pool("Thorns", "Vampiric");
        Config.THORNS_CHANCE.set(0.9);
        Config.VAMPIRIC_CHANCE.set(0.1);
        int thorns = 0;
        // 100 rolls at weights 0.9 against 0.1 should give Thorns 80 to 99 times.
        for (int i = 0; i < 100; i++) if (MobModifiers.has(TestGame.zombie(game, 0, 5), "Thorns")) thorns++;
        assertTrue(thorns >= 80 && thorns < 100, "Thorns picked " + thorns + " of 100 at weight 0.9 against 0.1");
    }

    @Test
    void eliteCrownsOnlyThreeOrFourCombatModifiers() {
        Game game = TestGame.fresh();
        pool("Elusive", "Thorns", "Vampiric", "Armored");
        Config.ELITE_CHANCE.set(1.0);
        for (int n = 2; n <= 4; n++) {
            counts(0, n == 2 ? 1 : 0, n == 3 ? 1 : 0, n == 4 ? 1 : 0);
            Monster mob = TestGame.zombie(game, 0, 5);
            assertEquals(n >= 3, MobModifiers.has(mob, "Elite"), n + " combat modifiers");
            assertEquals(n >= 3 ? 24.0 : 20.0, mob.getMaxHealth(), 1e-3);
        }
    }

    @Test
    void bossGetsAtMostOneAndIsCutBackOnRejoin() {
        Game game = TestGame.fresh();
        pool("Bloated", "Monster", "Thorns", "Armored");
        counts(0, 0, 0, 1);
        Config.ELITE_CHANCE.set(1.0);
        Config.GOLDEN_CHANCE.set(1.0);
        Monster wither = game.spawn(VanillaEntities.WITHER, 30, 0, 0);
        assertEquals(1, MobModifiers.countModifiers(wither), MobModifiers.buildSyncFlags(wither));
        assertEquals(1, MobModifiers.countModifiers(game.spawn(BRUTE, 30, 0, 0)), "150 health reaches the threshold");
        Config.HEALTH_MULTIPLIER.set(10.0);
        assertEquals(6, MobModifiers.countModifiers(TestGame.zombie(game, 30, 0)), "bonus health makes no boss");
        TestGame.noModifiers();
        Config.GOLDEN_CHANCE.set(1.0);
        assertEquals("Golden", MobModifiers.buildSyncFlags(game.spawn(VanillaEntities.WITHER, 30, 0, 0)));

        Config.HEALTH_MULTIPLIER.set(1.0);
        Config.GOLDEN_CHANCE.set(0.0);
        counts(0, 0, 0, 1);
        // With the threshold at 200, BRUTE is no boss and gets four plus Elite.
        Config.BOSS_HEALTH_THRESHOLD.set(200.0);
        Monster brute = game.spawn(BRUTE, 30, 0, 0);
        assertEquals("Elite,Armored,Bloated,Thorns,Monster", MobModifiers.buildSyncFlags(brute));
        // Halved health, then a threshold of 100 on rejoin, turns BRUTE into a boss. It is cut
        // back to Monster alone: max 172.5 (150 x 1.15), the health ratio kept at 86.25, and
        // Bloated's scale gone.
        brute.setHealth(brute.getMaxHealth() / 2);
        Config.BOSS_HEALTH_THRESHOLD.set(100.0);
        game.reload(brute);
        game.tick();
        assertEquals("Monster", ClientModifierCache.get(brute.getId()));
        assertEquals("Monster", MobModifiers.getModifierList(brute));
        assertEquals(150 * 1.15, brute.getMaxHealth(), 1e-3);
        assertEquals(150 * 1.15 / 2, brute.getHealth(), 1e-3);
        assertEquals(1.0, brute.getAttributeValue(Attributes.SCALE), 1e-6);
        assertEquals(0.45, MobModifiers.getStoredXpBonus(brute), 1e-6);
    }

    @Test
    void blacklistFormsAndPeacefulMobsGetNothing() {
        Game game = TestGame.fresh();
        TestGame.onlyModifier("Thorns");
        Config.HEALTH_MULTIPLIER.set(2.0);
        Config.MOB_BLACKLIST.set(List.of("minecraft:zombie", "skeleton", "ghoul"));
        List<Mob> untouched = new ArrayList<>(List.of(TestGame.zombie(game, 0, 5),
                game.spawn(VanillaEntities.SKELETON, 0, 0, 5), game.spawn(GHOUL, 0, 0, 5)));
        Config.MOB_BLACKLIST.set(List.of("othermod:zombie"));
        Monster zombie = TestGame.zombie(game, 0, 5);
        assertEquals("Thorns", MobModifiers.buildSyncFlags(zombie));
        assertEquals(40.0, zombie.getMaxHealth(), 1e-3);
        assertEquals("Thorns", MobModifiers.buildSyncFlags(game.spawn(LURKER, 0, 0, 5)));

        Config.MOB_BLACKLIST.set(List.of());
        // With the blacklist empty, a villager and an iron golem still get nothing.
        untouched.add(game.spawn(VanillaEntities.VILLAGER, 0, 0, 5));
        untouched.add(game.spawn(VanillaEntities.IRON_GOLEM, 0, 0, 5));
        for (Mob mob : untouched) {
            assertEquals("", MobModifiers.buildSyncFlags(mob), mob.getType() + " rolled");
            // Untouched mobs keep their type's base health, without even the x2 health multiplier.
            assertEquals(mob.getType().attributes().get(Attributes.MAX_HEALTH), mob.getMaxHealth(), 1e-3);
        }
    }

    @Test
    void rejoinReconcilesWithoutRollingAgain() {
        Game game = TestGame.fresh();
        TestGame.onlyModifier("Bloated");
        Config.HEALTH_MULTIPLIER.set(2.0);
        Monster bloated = TestGame.zombie(game, 0, 5);
        assertEquals(64.0, bloated.getMaxHealth(), 1e-3);
        bloated.setHealth(16.0F);
        TestGame.onlyModifier("Thorns");
        Config.HEALTH_MULTIPLIER.set(3.0);
        Config.BLOATED_HEALTH_BONUS.set(1.0);
        game.reload(bloated);
        assertEquals("Bloated", MobModifiers.buildSyncFlags(bloated));
        assertEquals(20 * 2 * 2.0, bloated.getMaxHealth(), 1e-3);
        assertEquals(20.0, bloated.getHealth(), 1e-3);

        TestGame.onlyModifier("Armored");
        // One hit is enough to crack the armour.
        Config.ARMORED_DURABILITY_HITS.set(1);
        Monster armored = TestGame.zombie(game, 0, 5);
        game.attack(game.player, armored);
        assertTrue(MobModifiers.has(armored, "ArmoredCracked"));
        assertEquals(0.23 * 1.1, armored.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        Config.ARMORED_CRACKED_SPEED_BONUS.set(0.5);
        game.reload(armored);
        assertEquals(0.23 * 1.5, armored.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
    }

    @Test
    void clientLearnsFlagsOnlyWhileTracking() {
        Game game = TestGame.fresh();
        TestGame.onlyModifier("Bloated");
        Monster far = TestGame.zombie(game, Game.TRACKING_RANGE + 30, 0);
        game.tick();
        assertNull(ClientModifierCache.get(far.getId()));
        game.player.teleportTo(60, 0, 0);
        game.tick();
        assertEquals("Bloated", ClientModifierCache.get(far.getId()));
        game.player.teleportTo(-20, 0, 0);
        game.tick();
        assertFalse(ClientModifierCache.has(far.getId(), "Bloated"));
    }

    /**
     * The enable toggles pool can switch back on; only these six tags are accepted.
     */
    private static final Map<String, ModConfigSpec.BooleanValue> ENABLED = Map.of("Bloated", Config.BLOATED_ENABLED,
            "Monster", Config.MONSTER_ENABLED, "Thorns", Config.THORNS_ENABLED, "Armored", Config.ARMORED_ENABLED,
            "Vampiric", Config.VAMPIRIC_ENABLED, "Elusive", Config.ELUSIVE_ENABLED);

    /** Only these modifiers can roll (one per mob until counts(..) says otherwise); no Golden. */
    private static void pool(String... tags) {
        TestGame.onlyModifier("");
        for (String tag : tags) ENABLED.get(tag).set(true);
    }

    private static void counts(double one, double two, double three, double four) {
        // Sets the chances of rolling one to four modifiers, read as cumulative bands.
        Config.SINGLE_MODIFIER_CHANCE.set(one);
        Config.DOUBLE_MODIFIER_CHANCE.set(two);
        Config.TRIPLE_MODIFIER_CHANCE.set(three);
        Config.FOUR_MODIFIER_CHANCE.set(four);
    }
}

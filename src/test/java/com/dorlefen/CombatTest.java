/*
 * Checks how modified mobs take and deal damage in the headless game: reflection, absorption,
 * dodging, healing and the multiplier on hostile attacks. Most tests spawn a zombie with one
 * modifier through plain() and strike it with hit(), which sets the player's attack damage and
 * clears the target's hit cooldown, so every call lands with the given damage. Results are read
 * from health, MobModifiers counters, the level's recorded sounds and the visual event ids that
 * visuals() and poll() drain from ClientModifierCache. plain, hit, visuals and poll are
 * package-visible.
 */
package com.dorlefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.Game;
import host.VanillaEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Job 3: a player fights modified mobs. */
class CombatTest {
    @Test
    void playerFightsModifiedMobs() {
        Game game = TestGame.fresh();
        // The zombie spawned next rolls only Thorns.
        TestGame.onlyModifier("Thorns");
        Monster thorny = TestGame.zombie(game, 2, 0);
        assertTrue(hit(game, thorny, 10));
        assertEquals(10.0F, thorny.getHealth());
        // 20% of the 10 comes back: 20 - 2 = 18.
        assertEquals(18.0F, game.player.getHealth(), "a fifth of the hit comes back");
        assertEquals(List.of(ModifierVisualPayload.THORNS_RETALIATE), visuals(game));

        TestGame.onlyModifier("Armored");
        Monster armored = TestGame.zombie(game, -2, 0);
        for (int i = 0; i < 4; i++) hit(game, armored, 4);
        // Each 4 is halved: 20 - 4 * 2 = 12, and the fourth hit cracks the armor.
        assertEquals(12.0F, armored.getHealth(), "four hits, each half absorbed");
        game.tick();
        assertTrue(ClientModifierCache.has(armored.getId(), "ArmoredCracked"));
        // Cracked armor also adds 10% speed: 0.23 * 1.1.
        assertEquals(0.23 * 1.1, armored.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertTrue(game.level.sounds().stream().anyMatch(s -> s.sound() == SoundEvents.ITEM_BREAK));
        hit(game, armored, 10);
        // 10 minus 15% is 8.5, and 12 - 8.5 = 3.5.
        assertEquals(3.5F, armored.getHealth(), 1e-4, "cracked armor absorbs 15%");

        Config.DAMAGE_MULTIPLIER.set(2.0);
        // Cleared so that the player's hit cooldown from the earlier reflection does not swallow
        // the mob's hit.
        game.player.invulnerableTime = 0;
        float before = game.player.getHealth();
        game.mobAttack(armored, game.player);
        assertEquals(before - 6.0F, game.player.getHealth(), "a zombie's 3 doubled");
    }

    @Test
    void elusiveDodgesOnItsRolledHitAndNeedsFreeSpace() {
        Game game = TestGame.fresh();
        // Min 5 is above max 3; the assertion below expects the roll to fall from 3 to 5 anyway.
        Config.ELUSIVE_HITS_MIN.set(5);
        Config.ELUSIVE_HITS_MAX.set(3);
        // Starts at a block centre, so the dodge distance and the walls around block (5, 0) line
        // up.
        Monster elusive = plain(game, 5.5, 0.5, "Elusive");
        MobModifiers.applyFromItem(elusive, "Thorns");
        Monster skeleton = game.spawn(VanillaEntities.SKELETON, 5.5, 0, 8.5);
        game.shoot(skeleton, elusive, 1);
        assertEquals(0, MobModifiers.getHitCount(elusive), "an arrow is not counted");

        // This hit counts as 1, so the loop takes hits 2 to need - 1, and the need-th hit is the
        // one dodged.
        assertTrue(hit(game, elusive, 1));
        int need = MobModifiers.getDodgeNeed(elusive);
        assertTrue(need >= 3 && need <= 5, "swapped bounds still give 3 to 5, got " + need);
        for (int i = 2; i < need; i++) assertTrue(hit(game, elusive, 1));
        float health = elusive.getHealth();
        // Cleared so that a Thorns reflection would land and show if one were sent.
        game.player.invulnerableTime = 0;
        float playerHealth = game.player.getHealth();
        Vec3 from = elusive.position();
        assertFalse(hit(game, elusive, 1), "the " + need + "th hit is dodged");
        assertEquals(health, elusive.getHealth());
        assertEquals(playerHealth, game.player.getHealth(), "a dodged hit reflects nothing");
        // The dodge moves the mob exactly 0.5 blocks horizontally.
        assertEquals(0.5, Math.hypot(elusive.getX() - from.x, elusive.getZ() - from.z), 1e-6);
        assertTrue(game.level.sounds().stream().anyMatch(s -> s.sound() == SoundEvents.ENDERMAN_TELEPORT));
        assertTrue(visuals(game).contains(ModifierVisualPayload.ELUSIVE_DODGE));

        // Walled in: the due hit lands, and the next one tries again.
        elusive.teleportTo(5.5, 0, 0.5);
        // The dodge count starts over, with the need read afresh.
        need = MobModifiers.getDodgeNeed(elusive);
        for (int i = 1; i < need; i++) hit(game, elusive, 1);
        List<BlockPos> walls = new ArrayList<>();
        // All eight neighbours of block (5, 0) at y 0 and 1 are filled, leaving no free space to
        // dodge into.
        for (int x = 4; x <= 6; x++) for (int z = -1; z <= 1; z++) for (int y = 0; y <= 1; y++) {
            if (x != 5 || z != 0) walls.add(new BlockPos(x, y, z));
        }
        walls.forEach(pos -> game.level.setSolid(pos, true));
        health = elusive.getHealth();
        // With nowhere to go, the due hit lands in full.
        assertTrue(hit(game, elusive, 1));
        assertEquals(health - 1, elusive.getHealth());
        walls.forEach(pos -> game.level.setSolid(pos, false));
        // Once space is free again, the very next hit dodges instead of waiting for a new count.
        assertFalse(hit(game, elusive, 1), "the next hit dodges at once");
    }

    @Test
    void armoredCountsHitsFromLivingAttackersOnly() {
        Game game = TestGame.fresh();
        Monster armored = plain(game, 2, 0, "Armored");
        // An explosion with no source entity, 1 block from the mob.
        game.level.explode(null, 2, 0, 1, 1.0F, false, Level.ExplosionInteraction.NONE);
        // The blast's 6.25 damage is halved.
        assertEquals(20.0F - 6.25F / 2, armored.getHealth(), 1e-4, "a blast with no one behind it is absorbed");
        assertEquals(0, MobModifiers.getInt(armored, "ArmoredHits"), "but not counted");
        // Health and hit cooldown are reset before the arrow.
        armored.setHealth(20);
        armored.invulnerableTime = 0;
        Monster skeleton = game.spawn(VanillaEntities.SKELETON, 2, 0, 6);
        game.shoot(skeleton, armored, 4);
        // The arrow's 4 is halved: 20 - 2 = 18.
        assertEquals(18.0F, armored.getHealth(), "the arrow is absorbed too");
        assertEquals(1, MobModifiers.getInt(armored, "ArmoredHits"), "the skeleton behind the arrow counts");
        // The arrow was hit 1, so the first three of these five crack the armor and the last two
        // are not counted.
        for (int i = 0; i < 5; i++) hit(game, armored, 2);
        assertTrue(MobModifiers.has(armored, "ArmoredCracked"));
        assertEquals(4, MobModifiers.getInt(armored, "ArmoredHits"), "no counting once cracked");
        assertEquals(1, game.level.sounds().stream().filter(s -> s.sound() == SoundEvents.ITEM_BREAK).count(), "cracks once");
    }

    @Test
    void thornsReflectsTheRawMeleeHitOfAPlayerOnly() {
        Game game = TestGame.fresh();
        Monster thorny = plain(game, 2, 0, "Thorns");
        MobModifiers.applyFromItem(thorny, "Armored");
        hit(game, thorny, 10);
        // Armored halves the 10 to 5, so 20 - 5 = 15, but the reflection uses the full 10 and
        // returns 2.
        assertEquals(15.0F, thorny.getHealth());
        assertEquals(18.0F, game.player.getHealth(), "20% of the hit before armor");

        thorny.invulnerableTime = 0;
        game.shoot(game.player, thorny, 10);
        Monster skeleton = game.spawn(VanillaEntities.SKELETON, 2, 0, 2);
        thorny.invulnerableTime = 0;
        game.mobAttack(skeleton, thorny);
        assertEquals(18.0F, game.player.getHealth(), "no reflection for the player's arrow");
        assertEquals(20.0F, skeleton.getHealth(), "nor for a mob's hit");
        // The player's arrow and the skeleton's hit together take it from 15 to 9.
        assertEquals(9.0F, thorny.getHealth());
    }

    @Test
    void damageMultiplierAppliesToHostileMobsAttacks() {
        Game game = TestGame.fresh();
        TestGame.noModifiers();
        Config.DAMAGE_MULTIPLIER.set(2.0);
        Monster zombie = TestGame.zombie(game, 2, 0);
        Monster skeleton = game.spawn(VanillaEntities.SKELETON, 2, 0, 2);
        Mob golem = game.spawn(VanillaEntities.IRON_GOLEM, -2, 0, 2);

        // 3 * 2 = 6.
        assertEquals(6.0F, damageTo(game.player, () -> game.mobAttack(zombie, game.player)));
        assertEquals(8.0F, damageTo(game.player, () -> game.shoot(skeleton, game.player, 4)), "the arrow counts as the skeleton's");
        assertEquals(4.0F, damageTo(zombie, () -> hit(game, zombie, 4)), "not on a player's hit");
        // The golem's 15 is not multiplied.
        assertEquals(15.0F, damageTo(skeleton, () -> game.mobAttack(golem, skeleton)), "not on a non-hostile mob's");
        // The master switch turns the multiplier off as well.
        Config.ENABLED.set(false);
        assertEquals(3.0F, damageTo(game.player, () -> game.mobAttack(zombie, game.player)));
    }

    @Test
    void vampiricHealsFromTheMultipliedHitWithinItsCap() {
        Game game = TestGame.fresh();
        Monster vampire = plain(game, 2, 0, "Vampiric");
        // At half health the heals are not limited by max health.
        vampire.setHealth(10);
        Config.DAMAGE_MULTIPLIER.set(2.0);
        game.mobAttack(vampire, game.player);
        // The hit is 3 * 2 = 6, and 20% of that heals 1.2, from 10 to 11.2.
        assertEquals(11.2F, vampire.getHealth(), 1e-4, "20% of 6");
        game.player.invulnerableTime = 0;
        // A base of 10 doubles to 20; 20% would be 4, but the cap is 8% of 20 max = 1.6, so 11.2 +
        // 1.6 = 12.8.
        vampire.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(10);
        game.mobAttack(vampire, game.player);
        assertEquals(12.8F, vampire.getHealth(), 1e-4, "capped at 8% of 20");
        assertTrue(visuals(game).contains(ModifierVisualPayload.VAMPIRIC_DRAIN));

        // The skeleton spawned next rolls Vampiric.
        TestGame.onlyModifier("Vampiric");
        Monster skeleton = game.spawn(VanillaEntities.SKELETON, -2, 0, 0);
        skeleton.setHealth(10);
        game.shoot(skeleton, vampire, 2);
        // The arrow's 2 is doubled to 4 by the multiplier still set to 2.0, and 20% of 4 heals
        // 0.8.
        assertEquals(10.8F, skeleton.getHealth(), 1e-4, "a shot heals its shooter");
    }

    @Test
    void bloatedAndEliteSendHitVisuals() {
        Game game = TestGame.fresh();
        Monster bloated = plain(game, 2, 0, "Bloated");
        Monster elite = plain(game, -2, 0, "Elite");
        Monster skeleton = game.spawn(VanillaEntities.SKELETON, 2, 0, 6);
        // Drains the events sent so far, so only the hits below are polled.
        visuals(game);
        hit(game, bloated, 1);
        game.shoot(skeleton, bloated, 1);
        hit(game, elite, 1);
        game.tick();
        List<ModifierVisualPayload> sent = poll();
        // 7 for each Bloated hit, melee and arrow, then 10 for the Elite hit, in the order of the
        // hits.
        assertEquals(List.of(7, 7, 10), sent.stream().map(ModifierVisualPayload::effect).toList());
        assertEquals(List.of(bloated.getId(), bloated.getId(), elite.getId()), sent.stream().map(ModifierVisualPayload::entityId).toList());
        // For the melee hit the origin is the player's position at the origin.
        assertEquals(new Vec3(0, 0, 0), origin(sent.get(0)), "from the player's fist");
        assertEquals(new Vec3(2, skeleton.getEyeY(), 6), origin(sent.get(1)), "from where the arrow was");
        assertEquals(elite.position(), origin(sent.get(2)));
    }

    /** A zombie that rolled nothing, given one modifier as by its item. */
    static Monster plain(Game game, double x, double z, String tag) {
        // Clears rolling, so the zombie carries only the given tag.
        TestGame.noModifiers();
        Monster zombie = TestGame.zombie(game, x, z);
        MobModifiers.applyFromItem(zombie, tag);
        return zombie;
    }

    /** The player hits with the given attack damage, the target's hit cooldown cleared first. */
    static boolean hit(Game game, LivingEntity target, double damage) {
        game.player.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(damage);
        // Cleared so back-to-back hits land; returns the result of game.attack, false for a dodged
        // hit.
        target.invulnerableTime = 0;
        return game.attack(game.player, target);
    }

    private static float damageTo(LivingEntity victim, Runnable attack) {
        // Cleared so the attack lands; the result is the health lost.
        victim.invulnerableTime = 0;
        float before = victim.getHealth();
        attack.run();
        return before - victim.getHealth();
    }

    /** The visual effects the client received by the end of the next tick. */
    static List<Integer> visuals(Game game) {
        // Ticks once so the events sent this tick reach the client before the drain.
        game.tick();
        return poll().stream().map(ModifierVisualPayload::effect).toList();
    }

    static List<ModifierVisualPayload> poll() {
        List<ModifierVisualPayload> received = new ArrayList<>();
        // Polls until the queue is empty.
        for (ModifierVisualPayload p; (p = ClientModifierCache.pollVisual()) != null;) received.add(p);
        return received;
    }

    private static Vec3 origin(ModifierVisualPayload payload) {
        // These events carry a position in the payload's x, y and z.
        return new Vec3(payload.x(), payload.y(), payload.z());
    }
}

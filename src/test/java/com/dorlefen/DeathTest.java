/*
 * Tests what happens when a modified mob dies: Second Life revives once, Explosive primes a fuse
 * and then blasts, and Golden and the modifier bonus raise the experience dropped. Damage is dealt
 * through CombatTest.hit, client payloads are read through CombatTest.visuals and poll, and sounds
 * are counted over the level's whole history.
 */
package com.dorlefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import host.Game;
import host.VanillaEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** Job 4: modified mobs die, come back once, burst, and pay out experience. */
class DeathTest {
    @Test
    void playerKillsASecondLifeZombieTwice() {
        Game game = TestGame.fresh();
        TestGame.onlyModifier("SecondLife");
        Monster zombie = TestGame.zombie(game, 2, 0);

        // 100 damage is far more than the zombie's 20 health, so only the revive keeps it alive.
        assertTrue(CombatTest.hit(game, zombie, 100));
        assertTrue(zombie.isAlive());
        assertEquals(10.0F, zombie.getHealth(), "back with half its health");
        assertEquals(1, played(game, SoundEvents.TOTEM_USE));
        assertEquals(List.of(ModifierVisualPayload.SECOND_LIFE_BREAK), CombatTest.visuals(game));
        assertTrue(ClientModifierCache.has(zombie.getId(), "SecondLifeUsed"));

        CombatTest.hit(game, zombie, 100);
        assertFalse(zombie.isAlive());
        // 20 ticks let the death finish, so the zombie is removed and its experience drops.
        game.tick(20);
        assertTrue(zombie.isRemoved());
        assertEquals(List.of(8), game.level.experienceDropped(), "5 and half again, rounded");
    }

    @Test
    void secondLifeRevivesOnceFasterAndInvulnerable() {
        Game game = TestGame.fresh();
        // Sets how long the revived mob stays invulnerable.
        Config.SECOND_LIFE_INVULN_TICKS.set(60);
        Monster zombie = CombatTest.plain(game, 2, 0, "SecondLife");
        MobModifiers.applyFromItem(zombie, "Explosive");
        MobModifiers.applyFromItem(zombie, "Golden");

        CombatTest.hit(game, zombie, 100);
        // The revived zombie moves 1.3 times faster than its base speed of 0.23.
        assertEquals(0.23 * 1.3, zombie.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(60, zombie.invulnerableTime);
        assertEquals(List.of(ModifierVisualPayload.SECOND_LIFE_BREAK), CombatTest.visuals(game), "no golden shatter");
        assertFalse(MobModifiers.has(zombie, "ExplosivePrimed"), "a revive primes no fuse");

        // After 48 ticks the player's hit is still refused and health stays at 10; one tick later
        // it lands and kills the zombie, because the revive does not fire a second time.
        game.tick(48);
        assertFalse(game.attack(game.player, zombie), "still within the first 50 ticks");
        assertEquals(10.0F, zombie.getHealth());
        game.tick();
        assertTrue(game.attack(game.player, zombie));
        assertTrue(zombie.isDeadOrDying(), "only once");

        // The wither's 300 health puts it over the boss threshold; coming back at a quarter gives
        // 75.
        Monster wither = game.spawn(VanillaEntities.WITHER, -4, 0, 0);
        MobModifiers.applyFromItem(wither, "SecondLife");
        CombatTest.hit(game, wither, 1000);
        assertEquals(75.0F, wither.getHealth(), "a boss comes back with a quarter");
    }

    @Test
    void explosiveBlastsAfterItsFuseHurtingPlayersOnly() {
        Game game = TestGame.fresh();
        Monster bomber = CombatTest.plain(game, 2, 0, "Explosive");
        Monster bystander = TestGame.zombie(game, 3, 1);
        BlockPos block = new BlockPos(2, 0, -2);
        // A solid block next to the bomber, to check that the blast leaves terrain intact.
        game.level.setSolid(block, true);

        CombatTest.hit(game, bomber, 100);
        assertEquals(1, played(game, SoundEvents.TNT_PRIMED));
        // One tick sends the prime payload; poll takes the payloads sent so far.
        game.tick();
        List<ModifierVisualPayload> sent = CombatTest.poll();
        assertEquals(ModifierVisualPayload.EXPLOSIVE_PRIME, sent.get(0).effect());
        assertEquals(16.0, sent.get(0).x(), "the fuse length");
        assertTrue(ClientModifierCache.has(bomber.getId(), "ExplosivePrimed"));

        // One tick plus 14 is still short of the fuse, so there is no explosion yet.
        game.tick(14);
        assertEquals(0, played(game, SoundEvents.GENERIC_EXPLODE));
        game.tick();
        assertEquals(1, played(game, SoundEvents.GENERIC_EXPLODE), "on the 16th tick");
        assertEquals(8.5F, game.player.getHealth(), 1e-4, "halfway out of reach 4");
        assertEquals(20.0F, bystander.getHealth(), "mobs are spared");
        assertTrue(game.level.isSolid(block));
        game.tick(10);
        assertEquals(1, played(game, SoundEvents.GENERIC_EXPLODE), "once");

        // A plain level explosion with no source entity does hurt the bystander, so the sparing
        // applies only to the modifier's blast.
        game.level.explode(null, 3, 0, 2, 1.0F, false, Level.ExplosionInteraction.NONE);
        assertTrue(bystander.getHealth() < 20.0F, "another blast is not filtered");
    }

    @Test
    void experienceGetsTheBonusAndGoldenMultiplierAndAtLeastOneMore() {
        Game game = TestGame.fresh();
        TestGame.noModifiers();
        kill(game, TestGame.zombie(game, 2, 0));
        Monster golden = CombatTest.plain(game, 2, 0, "Golden");
        MobModifiers.applyFromItem(golden, "Thorns");
        CombatTest.hit(game, golden, 100);
        assertTrue(CombatTest.visuals(game).contains(ModifierVisualPayload.GOLDEN_SHATTER));
        // Gives the first Golden mob time to drop its experience before the multiplier changes.
        game.tick(19);
        // The multiplier is set just before this kill and reset after it, so it applies only to
        // this mob.
        Config.GOLDEN_XP_MULTIPLIER.set(1.05);
        kill(game, CombatTest.plain(game, 2, 0, "Golden"));
        Config.GOLDEN_XP_MULTIPLIER.set(1.0);
        kill(game, CombatTest.plain(game, 2, 0, "Golden"));
        assertEquals(List.of(5, 24, 6, 5), game.level.experienceDropped(),
                "none for a plain zombie; 5 x 1.2 x 4; 5.25 raised to 6; x1 is no bonus");
    }

    /**
     * Kills the mob, then waits 20 ticks so it is removed and its experience drops.
     */
    private static void kill(Game game, LivingEntity mob) {
        CombatTest.hit(game, mob, 100);
        game.tick(20);
    }

    /**
     * Counts every time this sound has played since the level started, not just the latest time.
     */
    private static long played(Game game, SoundEvent sound) {
        return game.level.sounds().stream().filter(s -> s.sound() == sound).count();
    }
}

/*
 * Drives modified zombies through a headless game and checks what their per-tick abilities do to
 * nearby allies, to players and to the mobs' own attributes. Each test resets the game, clears
 * rolled modifiers and pins Config values before spawning, because the spawns and ticks read them.
 * Mobs are tagged through MobModifiers.applyFromItem and given targets. After ticking, the
 * assertions read attribute values, health, positions and the visual event ids that visuals()
 * drains from ClientModifierCache. visuals() also appends every payload to seen, so last() and
 * senders() can look back at earlier events of the same test.
 */
package com.dorlefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import host.Game;
import host.VanillaEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.GameType;

/** Job 5: the abilities modified mobs use each tick, as a player meets them. */
class AbilitiesTest {
    /**
     * Every payload drained from the client cache, oldest first; JUnit 5 creates a new instance
     * for each test method by default, so it starts empty in each test.
     */
    private final List<ModifierVisualPayload> seen = new ArrayList<>();

    private static Monster mob(Game game, String tag, double x, double z, LivingEntity target) {
        Monster mob = TestGame.zombie(game, x, z);
        // Asserting the result makes an unknown tag fail here, instead of silently leaving a plain
        // zombie behind.
        assertTrue(MobModifiers.applyFromItem(mob, tag));
        // A null target leaves the mob without one; the Leader and the Bloated King below need
        // none.
        mob.setTarget(target);
        return mob;
    }

    private static ServerPlayer player(Game game, String name, GameType mode, double x, double z) {
        ServerPlayer player = new ServerPlayer(VanillaEntities.PLAYER, game.level, name);
        // The game mode decides whether a Monster maw pulls and bites this player; the tests below
        // expect creative players to be passed over.
        player.setGameMode(mode);
        player.teleportTo(x, 0, z);
        game.add(player);
        return player;
    }

    /** The ids of the visual events the client received since the last call; all are kept in {@link #seen}. */
    private List<Integer> visuals() {
        List<Integer> ids = new ArrayList<>();
        // The body stores the payload in seen, the update step records its effect id, and the
        // condition polls again; draining the queue means the next call returns only newer events.
        for (ModifierVisualPayload p; (p = ClientModifierCache.pollVisual()) != null; ids.add(p.effect())) seen.add(p);
        return ids;
    }

    private ModifierVisualPayload last() {
        // Throws when nothing has been seen yet, so call it only after an event is known to have
        // arrived.
        return seen.get(seen.size() - 1);
    }

    /** A wall across the x axis at x, four blocks high. */
    private static void wall(Game game, int x, int fromZ, int toZ) {
        // Fills blocks y 0 to 3 for each z from fromZ to toZ inclusive, so wall(game, 3, 31, 33)
        // is a wall 3 wide and 4 high at x 3.
        for (int y = 0; y < 4; y++) for (int z = fromZ; z <= toZ; z++) game.level.setSolid(new BlockPos(x, y, z), true);
    }

    private static double attack(LivingEntity mob) {
        // The value with all modifiers applied; a plain zombie here reads 3.0, so 3 * 1.15 means
        // one 15% boost.
        return mob.getAttributeValue(Attributes.ATTACK_DAMAGE);
    }

    /** Fixed cooldowns, the shortest the settings allow: Pouncer 20 ticks, Monster and Cursed 40. */
    private static void shortCooldowns() {
        // Min equal to max removes the random roll, so ability timings are exact in ticks, e.g.
        // the first Pouncer event on tick 20.
        Config.POUNCER_COOLDOWN_MIN.set(20);
        Config.POUNCER_COOLDOWN_MAX.set(20);
        Config.MONSTER_COOLDOWN_MIN.set(40);
        Config.MONSTER_COOLDOWN_MAX.set(40);
        Config.CURSED_COOLDOWN_MIN.set(40);
        Config.CURSED_COOLDOWN_MAX.set(40);
    }

    @Test
    void abilitiesRunEachTick() {
        Game game = TestGame.fresh();
        TestGame.noModifiers();
        shortCooldowns();
        ServerPlayer dev = game.player;

        // Leader: the two nearest hostile allies get the aura while it pulses; the villager and the third zombie do not.
        Config.LEADER_MAX_ALLIES.set(2);
        Monster leader = mob(game, "Leader", 30, 0, null);
        Mob villager = game.spawn(VanillaEntities.VILLAGER, 31, 0, 0);
        // The zombies are spawned far to near; with the cap at 2, those at x 32 and 34 qualify and
        // the one at 36 does not, while the villager at 31 is nearest but not hostile.
        Monster third = TestGame.zombie(game, 36, 0), second = TestGame.zombie(game, 34, 0), near = TestGame.zombie(game, 32, 0);
        game.tick(50);
        // The nearest ally gets 3 * 1.15 = 3.45 attack, and the second gets 0.23 * 1.10 = 0.253
        // speed.
        assertEquals(3 * 1.15, attack(near), 1e-9);
        assertEquals(0.23 * 1.10, second.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        assertEquals(3.0, attack(third));
        assertEquals(0.5, villager.getAttributeValue(Attributes.MOVEMENT_SPEED));
        assertEquals(Set.of(15), Set.copyOf(visuals()));
        // For event 15 the payload's x carries the ally's entity id as a double, so the two
        // receivers can be matched to near and second.
        assertEquals(Set.of((double) near.getId(), (double) second.getId()), Set.copyOf(seen.stream().map(ModifierVisualPayload::x).toList()));
        game.remove(leader);
        // The aura outlasts the removed leader: it is still there after 20 ticks and gone 10 ticks
        // later.
        game.tick(20);
        assertEquals(3 * 1.15, attack(near), 1e-9);
        game.tick(10);
        assertEquals(3.0, attack(near));
        assertEquals(0.23, second.getAttributeValue(Attributes.MOVEMENT_SPEED));

        // Bloated King: a wounded zombie grows a stack per pulse up to the cap, keeping half health; a wither is a boss.
        Config.BLOATED_LEADER_INTERVAL_TICKS.set(20);
        Config.BLOATED_LEADER_MAX_STACKS.set(2);
        Monster king = mob(game, "BloatedLeader", -30, 0, null);
        Monster grown = TestGame.zombie(game, -27, 0);
        Monster wither = game.spawn(VanillaEntities.WITHER, -33, 0, 0);
        // Half of the zombie's 20 health; growth keeps that ratio, so a max of 21.5 gives 10.75.
        grown.setHealth(10.0F);
        game.tick(20);
        assertEquals(20 * 1.075, grown.getMaxHealth(), 1e-5);
        assertEquals(10.75, grown.getHealth(), 1e-5);
        // The 60 ticks of both calls hold three 20-tick pulses, but the cap of 2 stops growth at
        // 20 * 1.15 = 23 max and 11.5 health, and only two 16 events arrive.
        game.tick(40);
        assertEquals(20 * 1.15, grown.getMaxHealth(), 1e-5);
        assertEquals(11.5, grown.getHealth(), 1e-5);
        // Two stacks give a scale of 1.05, and the client cache reads the same count of 2 under
        // BloatedLeaderGrowth.
        assertEquals(1.05, grown.getAttributeValue(Attributes.SCALE), 1e-9);
        assertEquals(2, ClientModifierCache.intValue(grown.getId(), "BloatedLeaderGrowth"));
        assertEquals(List.of(16, 16), visuals());
        // The wither stands 3 blocks from the king, as the zombie does, yet keeps its 300 max
        // health.
        assertEquals(300.0, wither.getMaxHealth());
        game.remove(king);

        // Monster: the maw opens on its survival target, pulls it in over the windup and bites; a creative player beside it is spared.
        ServerPlayer alex = player(game, "Alex", GameType.CREATIVE, 0, 8);
        // The creative player stands at the same 4-block distance from the maw as the target does.
        Monster maw = mob(game, "Monster", 0, 4, dev);
        // With the fixed 40-tick cooldown the maw opens (event 17) on tick 40, and the bite comes
        // 20 ticks later.
        game.tick(40);
        assertEquals(List.of(17), visuals());
        game.tick(19);
        assertEquals(20.0F, dev.getHealth());
        game.tick();
        // The bite does 0.6 of the zombie's 3 attack: 20 - 1.8 = 18.2.
        assertEquals(20.0F - 3 * 0.6F, dev.getHealth(), 1e-5);
        assertTrue(dev.getZ() > 2.0, "pulled from 4 blocks into the bite: " + dev.position());
        assertEquals(20.0F, alex.getHealth());
        assertEquals(8.0, alex.getZ());
        assertEquals(List.of(18), visuals());
        // For event 18 the payload's y counts the players bitten.
        assertEquals(1.0, last().y(), "one player bitten");
        game.remove(maw);
        // Puts the player back at the origin and at rest, so the momentum of the pull does not
        // skew the pouncer's leap.
        dev.teleportTo(0, 0, 0);
        dev.setDeltaMovement(0, 0, 0);

        // Pouncer: holds still for 12 ticks of windup, then leaps at its target 8 blocks away and lands by it.
        Monster pouncer = mob(game, "Pouncer", -8, 0, dev);
        game.tick(20);
        assertEquals(List.of(8), visuals());
        // The windup is 12 ticks: the event on tick 20 starts it, the pouncer stays at x -8 for 11
        // more ticks and leaps (event 9) on the 12th.
        game.tick(11);
        assertEquals(-8.0, pouncer.getX());
        game.tick();
        assertEquals(List.of(9), visuals());
        game.tick(6);
        assertTrue(pouncer.getY() > 1.5 && pouncer.getX() > -4, "in the air towards the player: " + pouncer.position());
        game.tick(10);
        assertTrue(pouncer.onGround() && pouncer.position().distanceTo(dev.position()) < 1.5, "landed by the player: " + pouncer.position());
        game.remove(pouncer);

        // Cursed: the orb flies 8 blocks to the player and lays one of the three curses on it.
        mob(game, "Cursed", 8, 0, dev);
        game.tick(40);
        assertEquals(List.of(12), visuals());
        game.tick(10);
        // Ten ticks after the cast the orb is still on its way, and the player has no effect yet.
        assertEquals(List.of(), dev.getActiveEffects().stream().toList());
        game.tick(10);
        assertEquals(List.of(14), visuals());
        // The payload's y is an index into this list, so the list's order must match the curse the
        // server picked.
        var curse = List.of(MobEffects.WEAKNESS, MobEffects.MOVEMENT_SLOWDOWN, MobEffects.DARKNESS).get((int) last().y());
        assertEquals(List.of(curse), dev.getActiveEffects().stream().map(e -> e.getEffect()).toList());

        // Berserk: on at a quarter health, off when healed above the threshold, off when disabled.
        Monster berserk = mob(game, "Berserk", 0, -6, null);
        // 5 of 20 health is the quarter mark.
        berserk.setHealth(5.0F);
        game.tick();
        assertEquals(3 * 1.5, attack(berserk), 1e-9);
        assertTrue(ClientModifierCache.has(berserk.getId(), "BerserkActive"));
        // 7 of 20 is above the threshold, and the boost comes off on the next tick.
        berserk.setHealth(7.0F);
        game.tick();
        assertEquals(3.0, attack(berserk));
        assertFalse(ClientModifierCache.has(berserk.getId(), "BerserkActive"));
        berserk.setHealth(5.0F);
        game.tick();
        assertEquals(3 * 1.5, attack(berserk), 1e-9);
        // Disabling the modifier removes both the attack boost and the speed boost from an active
        // berserker.
        Config.BERSERK_ENABLED.set(false);
        game.tick();
        assertEquals(3.0, attack(berserk));
        assertEquals(0.23, berserk.getAttributeValue(Attributes.MOVEMENT_SPEED));
    }

    /** Ids of the mobs that sent the given visual event. */
    private List<Integer> senders(int effect) {
        // Drains pending events first, so seen holds everything the client has received.
        visuals();
        return seen.stream().filter(p -> p.effect() == effect).map(ModifierVisualPayload::entityId).toList();
    }

    @Test
    void pounceNeedsASeenTargetFromTwoAndAHalfToTwelveBlocks() {
        Game game = TestGame.fresh();
        TestGame.noModifiers();
        shortCooldowns();
        // Pouncer i stands at z 8i and targets a zombie at x = distances[i]; only 2.6 and 11.9 are
        // inside the range, and the 6.0 pair at z 32 has the wall at x 3 between them.
        double[] distances = {2.4, 2.6, 11.9, 12.1, 6.0};
        List<Integer> pouncers = new ArrayList<>();
        for (int i = 0; i < distances.length; i++) {
            pouncers.add(mob(game, "Pouncer", 0, 8 * i, TestGame.zombie(game, distances[i], 8 * i)).getId());
        }
        wall(game, 3, 31, 33);
        game.tick(20);
        assertEquals(pouncers.subList(1, 3), senders(8));
    }

    @Test
    void curseOrbEndsAtAWallOrWhenItsTargetIsGone() {
        Game game = TestGame.fresh();
        TestGame.noModifiers();
        shortCooldowns();
        // walledOff casts at the player 8 blocks away, and bereft casts at a zombie 8 blocks away.
        Monster walledOff = mob(game, "Cursed", 8, 0, game.player);
        Monster target = TestGame.zombie(game, 0, 20);
        Monster bereft = mob(game, "Cursed", 8, 20, target);
        game.tick(40);
        assertEquals(List.of(12, 12), visuals());
        // With both orbs in flight, a wall at x 4 cuts the first orb's path, and the second orb's
        // target is removed.
        wall(game, 4, -2, 2);
        game.remove(target);
        game.tick(60);
        // The bereft orb ends first and the walled one second; each end sends event 13.
        assertEquals(List.of(bereft.getId(), walledOff.getId()), senders(13));
        // seen.get(2) is the end event of the bereft orb, and its x is 0.0.
        assertEquals(0.0, seen.get(2).x(), "no orb left to show");
        // The orb flies from x 8 towards the player and stops in front of the block that spans x 4
        // to 5.
        assertTrue(last().x() > 5.0 && last().x() < 5.6, "the orb stops before the wall: " + last());
        assertEquals(List.of(), game.player.getActiveEffects().stream().toList());
        // The 40-tick cooldown would allow another cast within these 60 ticks, yet no third 12
        // arrives while the wall stands.
        assertEquals(List.of(12, 12, 13, 13), seen.stream().map(ModifierVisualPayload::effect).toList(), "no new shot through the wall");
    }

    @Test
    void mawOpensOnlyOnASeenSurvivalPlayerWithinPullRadius() {
        Game game = TestGame.fresh();
        TestGame.noModifiers();
        shortCooldowns();
        // The maw 4 blocks from this creative player must stay shut.
        game.player.setGameMode(GameType.CREATIVE);
        mob(game, "Monster", 0, 4, game.player);
        // The survival player at 6.9 blocks opens the maw, while the one at 7.1 below does not, so
        // the pull radius lies between the two.
        Monster inRange = mob(game, "Monster", 20, 0, player(game, "Steve", GameType.SURVIVAL, 20, 6.9));
        mob(game, "Monster", -20, 0, player(game, "Sam", GameType.SURVIVAL, -20, 7.1));
        mob(game, "Monster", 40, 0, player(game, "Alex", GameType.SURVIVAL, 40, 4));
        // A single block at x 40, z 2 hides the player 4 blocks away; the last maw targets a
        // zombie, not a player.
        wall(game, 40, 2, 2);
        mob(game, "Monster", -40, 0, TestGame.zombie(game, -40, 4));
        game.tick(40);
        assertEquals(List.of(inRange.getId()), senders(17));
    }

    @Test
    void kingPulsesOnItsOwnTickAndGrowsTheNearestHostileFirst() {
        Game game = TestGame.fresh();
        TestGame.noModifiers();
        Config.BLOATED_LEADER_INTERVAL_TICKS.set(20);
        Config.BLOATED_LEADER_MAX_TARGETS.set(1);
        Monster king = mob(game, "BloatedLeader", 0, 6, null);
        Mob villager = game.spawn(VanillaEntities.VILLAGER, 1, 0, 6);
        Monster next = TestGame.zombie(game, 5, 6), nearest = TestGame.zombie(game, 3, 6);
        // Gives the tick within each 20-tick interval on which the test expects this king to
        // pulse; for example, id 7 gives floorMod(-217, 20) = 3.
        int pulse = Math.floorMod(-31 * king.getId(), 20);
        // Stops one tick before the pulse: pulse - 1 ticks, or 19 when the offset is 0, so that
        // the pulse lands on tick 20.
        game.tick(pulse == 0 ? 19 : pulse - 1);
        assertEquals(20.0, nearest.getMaxHealth());
        game.tick();
        // With one target allowed, only the nearest hostile, the zombie at x 3, grows: 20 * 1.075
        // = 21.5; the villager at x 1 is nearer but not hostile.
        assertEquals(21.5, nearest.getMaxHealth(), 1e-5);
        assertEquals(20.0, next.getMaxHealth());
        assertEquals(20.0, villager.getMaxHealth());
    }

    @Test
    void berserkHoldsAtItsThresholdAndComesBackAfterAReload() {
        Game game = TestGame.fresh();
        TestGame.noModifiers();
        Monster berserk = mob(game, "Berserk", 0, 4, null);
        // 6 of 20 health still counts as low here, unlike 7 in the tick test.
        berserk.setHealth(6.0F);
        game.tick();
        assertEquals(4.5, attack(berserk), 1e-9);
        // After a reload the mob reads the plain 3.0 until the next tick applies the boost again.
        game.reload(berserk);
        assertEquals(3.0, attack(berserk));
        game.tick();
        assertEquals(4.5, attack(berserk), 1e-9);
        assertEquals(0.23 * 1.5, berserk.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        // Only one event 6 reaches the client across both activations.
        assertEquals(List.of(6), visuals());
    }
}

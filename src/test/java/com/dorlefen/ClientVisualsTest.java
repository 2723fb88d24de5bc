/*
 * Checks what the client renders for modified mobs, from the flags and visual events that the
 * server syncs into ClientModifierCache. Each test calls start() to put a fresh game in the static
 * g that all helpers read, then spawns tagged zombies in front of the player, ticks the server and
 * renders with g.frame. Assertions inspect what the last frame recorded: label texts with their y,
 * items drawn by the item renderer, and buffered vertices grouped by render type name. Where an
 * animation runs on elapsed time, the test sleeps briefly between two frames.
 */
package com.dorlefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import host.Game;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Vertex;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;

/** Job 8: what a player sees of modified mobs, from the flags and visual events the server sends. */
class ClientVisualsTest {
    /**
     * Set by start() at the beginning of each test; every helper reads this game, so none may run
     * before start().
     */
    private static Game g;

    @Test
    void playerSeesTheModifiersOfTheMobAhead() {
        start();
        Monster zombie = mob(0, 2, "Elite", "Vampiric", "Armored", "Thorns", "Leader");
        g.tick();
        // The cache keeps the tags comma-joined, in the order they were applied.
        assertEquals("Elite,Vampiric,Armored,Thorns,Leader", ClientModifierCache.get(zombie.getId()));

        g.frame(1);
        // Each label reads as its text and its y offset: here Elite sits alone one row up at -11
        // and the others fill rows 0 and 11 two by two, whereas five tags without Elite give three
        // at 0 and two at 11.
        assertEquals(List.of("[Elite] -11", "[Vampiric] 0", "[Armored] 0", "[Thorns] 11", "[Leader] 11"), labels());
        assertEquals(5, drawn(ModItems.ARMORED_SHIELD_VISUAL));

        // Eleven ticks between hits let each attack land; four hits crack the armor.
        for (int hit = 0; hit < 4; hit++) {
            g.attack(g.player, zombie);
            g.tick(11);
        }
        // Reads the raw queue before any frame takes it, so the first event is still there: an
        // Elite hit from this zombie.
        ModifierVisualPayload first = ClientModifierCache.pollVisual();
        assertEquals(List.of(zombie.getId(), ModifierVisualPayload.ELITE_HIT), List.of(first.entityId(), first.effect()));
        g.frame(1);
        // Once the armor is cracked, all five shield marks switch to the cracked item.
        assertEquals(0, drawn(ModItems.ARMORED_SHIELD_VISUAL));
        assertEquals(5, drawn(ModItems.ARMORED_SHIELD_CRACKED_VISUAL));

        g.remove(zombie);
        // Removal clears the cache entry at once, and the next frame draws no label and no item.
        assertNull(ClientModifierCache.get(zombie.getId()));
        g.frame(1);
        assertEquals(List.of(), labels());
        assertEquals(List.of(), g.minecraft.getItemRenderer().drawn());
    }

    /** Each renderer draws its own mark for a mob that has only its modifier. */
    @Test
    void eachModifierHasItsMark() {
        start();
        check("SecondLife", () -> drawn(ModItems.SECOND_LIFE_CORE_VISUAL) == 1);
        check("Explosive", () -> drawn(ModItems.EXPLOSIVE_CORE_VISUAL) == 1 && verts("lightning") > 0);
        check("Vampiric", () -> drawn(ModItems.VAMPIRIC_FANGS_VISUAL) == 1);
        check("Berserk", () -> drawn(ModItems.BERSERK_CHAIN_LINK_VISUAL) > 0);
        check("Bloated", () -> drawn(ModItems.BLOATED_LEADER_NODULE_VISUAL) == 4 && verts("mutation_energy") > 0);
        // Elusive and Golden draw no item, so their checks count whole-entity renders (two for
        // Elusive, one for Golden) and require the zombie to be drawn only through the translucent
        // type.
        check("Elusive", () -> g.minecraft.getEntityRenderDispatcher().rendered().size() == 2 && blendsOnly());
        check("Thorns", () -> verts("thorn_spike") > 0);
        check("Pouncer", () -> drawn(ModItems.POUNCER_CLAW_VISUAL) == 2);
        check("Cursed", () -> drawn(ModItems.CURSED_EYE_VISUAL) == 1 && drawn(ModItems.CURSED_CRYSTAL_BODY_VISUAL) == 4);
        check("Leader", () -> verts("leader_command_gem") > 0);
        check("Golden", () -> g.minecraft.getEntityRenderDispatcher().rendered().size() == 1 && blendsOnly());
        check("Elite", () -> verts("elite_aura") > 0);
        check("BloatedLeader", () -> drawn(ModItems.BLOATED_LEADER_CORE_VISUAL) == 3);
        check("Monster", () -> drawn(ModItems.MONSTER_UPPER_JAW_VISUAL) == 1 && drawn(ModItems.MONSTER_LOWER_JAW_VISUAL) == 1);
    }

    /** A mob drawn again as a tinted shell or ghost goes through a translucent type: cutout types don't blend. */
    private static boolean blendsOnly() {
        // True when no zombie vertex used the cutout type and the translucent type peaked below
        // full alpha 255.
        return verts("entity_cutout_no_cull(minecraft:textures/entity/zombie.png)") == 0
                && maxAlpha("entity_translucent(minecraft:textures/entity/zombie.png)") < 255;
    }

    private static void check(String tag, BooleanSupplier mark) {
        // Spawned 4 blocks ahead and removed after the check, so each tag starts with an empty
        // scene.
        Monster zombie = mob(0, 4, tag);
        g.tick();
        g.frame(1);
        assertTrue(mark.getAsBoolean(), tag + " draws its mark");
        g.remove(zombie);
    }

    @Test
    void hitsAndDeathsShowTheirVisuals() throws InterruptedException {
        start();
        Monster brute = mob(0, 2, "Elite", "Thorns", "Bloated", "Vampiric");
        g.tick();
        g.frame(1);
        // Baselines from an idle frame, compared after the hits below.
        int aura = verts("elite_aura");
        int veins = verts("mutation_energy");
        double spikes = reach("thorn_spike", brute);
        // The player hits the brute and the brute hits the player, so both the hit-taken visuals
        // and the Vampiric drain on a dealt hit are triggered.
        g.attack(g.player, brute);
        g.mobAttack(brute, g.player);
        g.tick();
        g.frame(1);
        // A real 100 ms pause between two frames lets time-driven animations move before the
        // checks run.
        Thread.sleep(100);
        g.frame(1);
        assertTrue(reach("thorn_spike", brute) > spikes + 0.1, "thorns spring out");
        assertTrue(verts("elite_aura") > aura, "elite hit shards");
        assertTrue(verts("mutation_energy") > veins, "bloated pressure veins");
        assertTrue(verts("lightning") > 0, "vampiric blood streams");
        g.remove(brute);

        Monster berserk = mob(0, 2, "Berserk");
        // 16 damage leaves 4 of 20 health, below the quarter mark, so the rage starts.
        berserk.hurt(g.level.damageSources().playerAttack(g.player), 16);
        assertTrue(seen(2, () -> verts("modifier_berserk") > 0 && drawn(ModItems.BERSERK_CHAIN_LINK_VISUAL) == 10), "rage rifts and broken chains");
        g.remove(berserk);

        Monster elusive = mob(0, 2, "Elusive");
        // Attacks at most five times and stops once a dodge has moved the mob off z 2.
        for (int hit = 0; hit < 5 && elusive.getZ() == 2; hit++) g.attack(g.player, elusive);
        assertTrue(seen(1, () -> g.minecraft.getEntityRenderDispatcher().rendered().size() == 4), "dodge echoes");
        g.remove(elusive);

        Monster twice = mob(0, 2, "SecondLife");
        kill(twice);
        // A lethal hit on a SecondLife mob hides its core mark and draws lightning vertices.
        assertTrue(seen(1, () -> drawn(ModItems.SECOND_LIFE_CORE_VISUAL) == 0 && verts("lightning") > 0), "second life breaks");
        g.remove(twice);

        Monster bomb = mob(0, 2, "Explosive", "Golden");
        g.tick();
        g.frame(1);
        // Before death the Explosive lightning stays faint, with alpha under 100; once the mob is
        // killed it must reach at least 140.
        assertTrue(maxAlpha("lightning") < 100);
        kill(bomb);
        assertTrue(seen(1, () -> drawn(ModItems.GOLDEN_SHARD_VISUAL) == 14 && maxAlpha("lightning") >= 140), "golden burst and primed cracks");
    }

    @Test
    void abilitiesShowTheirVisuals() throws InterruptedException {
        start();
        Config.POUNCER_COOLDOWN_MIN.set(20);
        Config.POUNCER_COOLDOWN_MAX.set(20);
        Monster pouncer = mob(0, 6, "Pouncer");
        pouncer.setTarget(g.player);
        g.tick();
        g.frame(1);
        String claws = vertices("pouncer_claw").toString();
        // Ticks up to 30 times until the server marks the windup; the claw vertices captured
        // before are compared with those drawn now.
        for (int i = 0; i < 30 && MobModifiers.getInt(pouncer, "PouncerWindup") == 0; i++) g.tick();
        g.frame(1);
        Thread.sleep(100);
        g.frame(1);
        assertNotEquals(claws, vertices("pouncer_claw").toString(), "claws draw back in the windup");
        assertTrue(seen(20, () -> verts("lightning") > 0), "leap trails");
        g.remove(pouncer);

        Config.CURSED_COOLDOWN_MIN.set(40);
        Config.CURSED_COOLDOWN_MAX.set(40);
        Monster cursed = mob(0, 5, "Cursed");
        cursed.setTarget(g.player);
        // 45 ticks cover the fixed 40-tick cooldown; the cast shows as lightning and a second
        // Cursed eye.
        assertTrue(seen(45, () -> verts("lightning") > 0 && drawn(ModItems.CURSED_EYE_VISUAL) == 2), "cast beam and orb");
        // Exactly one of the three glyphs shows, for the one curse laid.
        assertTrue(seen(30, () -> drawn(ModItems.CURSE_GLYPH_WEAKNESS_VISUAL) + drawn(ModItems.CURSE_GLYPH_SLOWNESS_VISUAL)
                + drawn(ModItems.CURSE_GLYPH_DARKNESS_VISUAL) == 1), "curse glyph on the player");
        g.remove(cursed);

        Monster leader = mob(0, 4, "Leader");
        // An untagged zombie 1 block away serves as ally for the leader and then for the king, so
        // it is removed only after both.
        Monster ally = mob(1, 4);
        g.tick();
        g.frame(1);
        int crown = verts("leader_command_gem");
        assertTrue(seen(20, () -> verts("leader_command_gem") > crown), "leader link");
        g.remove(leader);

        Config.BLOATED_LEADER_INTERVAL_TICKS.set(20);
        Monster king = mob(0, 4, "BloatedLeader");
        assertTrue(seen(20, () -> verts("mutation_energy") > 0 && drawn(ModItems.BLOATED_LEADER_NODULE_VISUAL) == 1), "growth link and nodule");
        g.remove(king);
        g.remove(ally);

        Config.MONSTER_COOLDOWN_MIN.set(40);
        Config.MONSTER_COOLDOWN_MAX.set(40);
        Monster monster = mob(0, 3, "Monster");
        monster.setTarget(g.player);
        // The mutation_energy vertex counts tell the phases apart: 56 while pulling, 96 at the
        // bite.
        assertTrue(seen(45, () -> verts("mutation_energy") == 56), "maw pulls the player");
        assertTrue(seen(25, () -> verts("mutation_energy") == 96), "maw bite");
    }

    @Test
    void labelRowsAndTheMobLabelled() {
        start();
        assertEquals(List.of("[Elite] 0"), labelOf(0, 2, "Elite"));
        assertEquals(List.of("[Vampiric] 0", "[Armored] 0", "[Thorns] 0"), labelOf(0, 2, "Vampiric", "Armored", "Thorns"));
        assertEquals(List.of("[Vampiric] 0", "[Berserk] 0", "[Armored] 0", "[Thorns] 11", "[Leader] 11"),
                labelOf(0, 2, "Vampiric", "Berserk", "Armored", "Thorns", "Leader"));
        // Beyond the crosshair's 3 blocks, a ray of 6 still finds a modified mob.
        assertEquals(List.of("[Thorns] 0"), labelOf(0, 5, "Thorns"));
        // 7 blocks is past the 6-block ray.
        assertEquals(List.of(), labelOf(0, 7, "Thorns"));

        // A plain mob in the crosshair hides a modified one behind it.
        Monster plain = mob(0, 1.5);
        // The plain zombie at 1.5 blocks stands in the crosshair in front of the Thorns zombie at
        // 3.
        assertEquals(List.of(), labelOf(0, 3, "Thorns"));
        g.remove(plain);

        // With names turned off, no label is drawn even for a mob in plain sight.
        Config.SHOW_MODIFIER_NAMES.set(false);
        assertEquals(List.of(), labelOf(0, 2, "Thorns"));
    }

    /**
     * The labels are read after the removal; they are what the frame drew while the mob was there.
     */
    private static List<String> labelOf(double x, double z, String... tags) {
        Monster zombie = mob(x, z, tags);
        g.tick();
        g.frame(1);
        g.remove(zombie);
        return labels();
    }

    @Test
    void goldenParticlesFollowTheDensity() {
        start();
        Monster golden = mob(0, 4, "Golden");
        // A second mob with other modifiers adds no particles, so the counts below are the Golden
        // mob's alone.
        mob(1, 4, "Armored", "Elite");
        g.tick();
        assertEquals(1, particlesNextTick());
        // A density of 3 gives 3 particles per tick.
        Config.PARTICLE_DENSITY.set(3.0);
        assertEquals(3, particlesNextTick());
        // At 1.5 each tick gives 1 particle plus, on a chance, a second, so 40 ticks average about
        // 60; the bounds 45 to 75 allow for the roll.
        Config.PARTICLE_DENSITY.set(1.5);
        int sum = 0;
        for (int i = 0; i < 40; i++) sum += particlesNextTick();
        assertTrue(sum > 45 && sum < 75, sum + " particles: 1 each tick, 2 on about half");

        Config.SHOW_PARTICLES.set(false);
        assertEquals(0, particlesNextTick());
        Config.SHOW_PARTICLES.set(true);
        // 50 blocks is beyond the 48-block range.
        golden.teleportTo(0, 0, 50);
        assertEquals(0, particlesNextTick(), "out of the 48-block range");
    }

    private static int particlesNextTick() {
        // Clears first, so the count holds only this one tick's spawns.
        g.minecraft.particleEngine.clearParticles();
        g.tick();
        return g.minecraft.particleEngine.particles().size();
    }

    @Test
    void leavingAndLoggingOutClearTheCaches() {
        start();
        Monster golden = mob(0, 2, "Golden");
        kill(golden);
        assertTrue(seen(1, () -> drawn(ModItems.GOLDEN_SHARD_VISUAL) == 14));
        // Twenty ticks later the killed mob is removed, and its burst must be dropped with it.
        g.tick(20);
        assertTrue(golden.isRemoved());
        g.frame(1);
        assertEquals(0, drawn(ModItems.GOLDEN_SHARD_VISUAL), "the burst of a removed mob is dropped");

        Monster walker = mob(0, 2, "Thorns");
        g.tick();
        // 100 blocks away is out of tracking range: the cache entry is dropped, then restored when
        // the mob returns.
        walker.teleportTo(0, 0, 100);
        g.tick();
        assertNull(ClientModifierCache.get(walker.getId()), "out of tracking range");
        walker.teleportTo(0, 0, 2);
        g.tick();
        assertEquals("Thorns", ClientModifierCache.get(walker.getId()), "tracked again");

        // One burst already taken by the renderer, one still queued.
        Monster first = mob(0, 3, "Golden");
        Monster second = mob(1, 3, "Golden");
        // The first burst is taken by the renderer and the second stays queued; the logout below
        // must discard both along with the cache.
        ModNetwork.sendVisual(first, ModifierVisualPayload.GOLDEN_SHATTER, first.position());
        assertTrue(seen(1, () -> drawn(ModItems.GOLDEN_SHARD_VISUAL) == 14));
        ModNetwork.sendVisual(second, ModifierVisualPayload.GOLDEN_SHATTER, second.position());
        g.tick();
        g.logout();
        assertNull(ClientModifierCache.get(walker.getId()));
        // A new session; two frames give any leftover burst the chance to be taken and drawn.
        start();
        g.frame(1);
        g.frame(1);
        assertEquals(0, drawn(ModItems.GOLDEN_SHARD_VISUAL), "no burst outlives the session");
    }

    private static Game start() {
        g = TestGame.fresh();
        TestGame.noModifiers();
        return g;
    }

    private static Monster mob(double x, double z, String... tags) {
        Monster zombie = TestGame.zombie(g, x, z);
        // Unlike the AbilitiesTest helper, this one does not check the result, and with no tags it
        // gives a plain zombie.
        for (String tag : tags) MobModifiers.applyFromItem(zombie, tag);
        return zombie;
    }

    private static void kill(Monster mob) {
        // 1000 damage from a player attack, far over a zombie's 20 health.
        mob.hurt(g.level.damageSources().playerAttack(g.player), 1000);
    }

    /** Ticks until a frame shows what the check looks for. Two frames a tick: the first takes the queued visual events. */
    private static boolean seen(int ticks, BooleanSupplier check) {
        for (int i = 0; i < ticks; i++) {
            g.tick();
            g.frame(1);
            g.frame(1);
            if (check.getAsBoolean()) return true;
        }
        return false;
    }

    private static List<String> labels() {
        // y is truncated to an int, so rows compare as -11, 0 and 11.
        return g.minecraft.font.texts().stream().map(text -> text.text() + " " + (int) text.y()).toList();
    }

    private static long drawn(DeferredItem<Item> item) {
        // Counts draws rather than kinds of item, so one item drawn five times counts 5.
        return g.minecraft.getItemRenderer().drawn().stream().filter(d -> d.item() == item.get()).count();
    }

    private static List<Vertex> vertices(String renderType) {
        // Matches any render type whose name contains the text, so "lightning" collects every type
        // with that word.
        return g.minecraft.renderBuffers().bufferSource().vertices().entrySet().stream()
                .filter(e -> e.getKey().toString().contains(renderType)).flatMap(e -> e.getValue().stream()).toList();
    }

    private static int verts(String renderType) {
        return vertices(renderType).size();
    }

    private static int maxAlpha(String renderType) {
        // The highest alpha among the matching vertices, or 0 when there are none.
        return vertices(renderType).stream().mapToInt(v -> v.alpha).max().orElse(0);
    }

    /** How far from the mob's axis the farthest vertex lies (vertices are relative to the camera). */
    private static double reach(String renderType, Monster mob) {
        // Vertices are relative to the camera, so the mob's offset from the local player is the
        // axis to measure from; the distance is horizontal only and ignores y.
        double x = mob.getX() - g.localPlayer.getX();
        double z = mob.getZ() - g.localPlayer.getZ();
        return vertices(renderType).stream().mapToDouble(v -> Math.hypot(v.x - x, v.z - z)).max().orElse(0);
    }
}

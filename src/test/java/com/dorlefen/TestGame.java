/*
 * Holds the single booted Game that every test class shares, because the mod can be loaded only
 * once per run. booted() creates it lazily in a temporary folder as a client. fresh() resets it
 * between tests: it deletes both config files so that the reload rebuilds them with default
 * values, restores single-player mode, starts a world with a fixed seed and sets the player to
 * survival. onlyModifier and noModifiers overwrite roll chances in memory, so they must be called
 * after fresh(), whose reload would otherwise undo them.
 */
package com.dorlefen;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import host.Game;
import host.Loader;
import host.VanillaEntities;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.GameType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.config.ModConfig;

/**
 * The mod is loaded once per test run, as the game loads it once; each test gets a fresh world, the
 * default settings and a survival player "Dev" at the origin.
 */
final class TestGame {
    /**
     * Static, so it lives for the whole JVM run and is shared by every test class.
     */
    private static Game game;

    private TestGame() {}

    static Game booted() {
        if (game == null) {
            try {
                // Booting as the client side is what lets the tests open the config screen and
                // reach the particle engine.
                game = Loader.boot(Files.createTempDirectory("dorlefen-game"), Dist.CLIENT);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return game;
    }

    static Game fresh() {
        Game g = booted();
        try {
            Files.deleteIfExists(configFile(ModConfig.Type.SERVER));
            Files.deleteIfExists(configFile(ModConfig.Type.CLIENT));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Loader.reloadConfigs(g);
        // Undoes a test that switched the game to a remote server.
        g.minecraft.setSingleplayerServer(true);
        // A fixed seed gives every test the same world.
        g.startWorld(42L);
        g.player.setGameMode(GameType.SURVIVAL);
        return g;
    }

    static Path configFile(ModConfig.Type type) {
        return Loader.configFile(booted().gameDir, DorleFen.MOD_ID, type);
    }

    /** Only the named modifier can roll, and every hostile mob rolls exactly one. */
    static void onlyModifier(String tag) {
        // A chance of 1.0 makes every hostile mob roll one modifier; the enabled flags below leave
        // only `tag` eligible.
        Config.SINGLE_MODIFIER_CHANCE.set(1.0);
        // Golden has its own chance instead of an enabled flag.
        Config.GOLDEN_CHANCE.set("Golden".equals(tag) ? 1.0 : 0.0);
        Config.SECOND_LIFE_ENABLED.set("SecondLife".equals(tag));
        Config.VAMPIRIC_ENABLED.set("Vampiric".equals(tag));
        Config.BERSERK_ENABLED.set("Berserk".equals(tag));
        Config.ARMORED_ENABLED.set("Armored".equals(tag));
        Config.EXPLOSIVE_ENABLED.set("Explosive".equals(tag));
        Config.BLOATED_ENABLED.set("Bloated".equals(tag));
        Config.ELUSIVE_ENABLED.set("Elusive".equals(tag));
        Config.THORNS_ENABLED.set("Thorns".equals(tag));
        Config.POUNCER_ENABLED.set("Pouncer".equals(tag));
        Config.CURSED_ENABLED.set("Cursed".equals(tag));
        Config.LEADER_ENABLED.set("Leader".equals(tag));
        Config.BLOATED_LEADER_ENABLED.set("BloatedLeader".equals(tag));
        Config.MONSTER_ENABLED.set("Monster".equals(tag));
    }

    /** No mob rolls any modifier (items and direct tags still work). */
    static void noModifiers() {
        // All four modifier-count chances and the golden chance are set to zero.
        Config.SINGLE_MODIFIER_CHANCE.set(0.0);
        Config.DOUBLE_MODIFIER_CHANCE.set(0.0);
        Config.TRIPLE_MODIFIER_CHANCE.set(0.0);
        Config.FOUR_MODIFIER_CHANCE.set(0.0);
        Config.GOLDEN_CHANCE.set(0.0);
    }

    static Monster zombie(Game g, double x, double z) {
        // Spawns at height 0, the player's level.
        return g.spawn(VanillaEntities.ZOMBIE, x, 0, z);
    }
}

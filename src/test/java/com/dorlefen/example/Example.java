/*
 * Demonstrates the mod outside the tests. It boots the game with the mod in a new temporary folder
 * and spawns four zombies, a wither and an iron golem around the player. It then runs 20 ticks and
 * sends the info command, followed by one inspect command per mob by UUID, as an operator. run()
 * prints each command line and then only the messages that the command added, and it turns syntax
 * errors into printed lines so that one bad command does not stop the rest.
 */
package com.dorlefen.example;

import java.nio.file.Files;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import host.Game;
import host.Loader;
import host.VanillaEntities;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;

/**
 * Boots the integrated game with the mod in a temporary game folder, spawns a few mobs by the player,
 * lets them live a few ticks, then asks /mobmodifiers about them as an operator and prints the answers.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        Game game = Loader.boot(Files.createTempDirectory("dorlefen-example"), Dist.CLIENT);
        System.out.println("Game folder: " + game.gameDir);
        List<Entity> mobs = List.of(
                game.spawn(VanillaEntities.ZOMBIE, 3, 0, 0),
                game.spawn(VanillaEntities.ZOMBIE, -3, 0, 1),
                game.spawn(VanillaEntities.ZOMBIE, 0, 0, 4),
                game.spawn(VanillaEntities.ZOMBIE, 2, 0, -4),
                game.spawn(VanillaEntities.WITHER, 8, 0, 8),
                game.spawn(VanillaEntities.IRON_GOLEM, -6, 0, -6));
        // 20 ticks of life before the mobs are inspected.
        game.tick(20);

        // An operator source at permission level 4, named after the player.
        CommandSourceStack operator = new CommandSourceStack(game.level, game.player.getName().getString(), 4);
        run(game, operator, "mobmodifiers info");
        for (Entity mob : mobs) run(game, operator, "mobmodifiers inspect " + mob.getUUID());
    }

    private static void run(Game game, CommandSourceStack source, String line) {
        System.out.println("> /" + line);
        // The index of the first new message, so that earlier replies are not printed again.
        int seen = source.getMessages().size();
        try {
            game.command(source, line);
        } catch (CommandSyntaxException e) {
            System.out.println("  error: " + e.getMessage());
        }
        for (CommandSourceStack.Message message : source.getMessages().subList(seen, source.getMessages().size())) {
            // Failed messages are marked so they can be told apart from normal replies.
            System.out.println((message.success() ? "  " : "  failed: ") + message.text());
        }
    }
}

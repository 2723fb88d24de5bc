/*
 * Tests for the mobmodifiers command, run through game.command with a CommandSourceStack whose
 * permission level decides what the operator or player may run. Each reply is read back from the
 * source's message list as a Message holding a success flag and text. The run helper checks that
 * every line adds exactly one message. Config values set partway through a test are picked up by
 * the next command, so a test's steps depend on their order. Each test starts from
 * TestGame.fresh(), so config changes do not carry between tests.
 */
package com.dorlefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import host.Game;
import host.VanillaEntities;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.CommandSourceStack.Message;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Monster;

/** Job 7: an operator types /mobmodifiers info, blacklist, inspect and help and reads the answers. */
class CommandsTest {
    /**
     * The blacklist reply with default config; the Russian test reuses it because entity ids are
     * not translated.
     */
    private static final String BLACKLIST = "minecraft:iron_golem, minecraft:snow_golem, minecraft:villager, minecraft:wandering_trader";
    /**
     * The usage text is the same in every language; only the word before it changes.
     */
    private static final String HELP = "/mobmodifiers info | blacklist | inspect <entity> | help";

    /** Runs the line for the source and returns the one message it got back. */
    private static Message run(Game game, CommandSourceStack source, String line) throws CommandSyntaxException {
        // The count is taken first so the assertion covers only what this line adds; a command
        // that sends no message or two fails, with the line as the failure message.
        int before = source.getMessages().size();
        game.command(source, "mobmodifiers " + line);
        assertEquals(before + 1, source.getMessages().size(), line);
        // Index before is the first message added, the single reply.
        return source.getMessages().get(before);
    }

    private static String inspect(Entity entity) {
        // Targets the entity by UUID, so the command resolves this exact entity and not a player
        // name.
        return "inspect " + entity.getUUID();
    }

    @Test
    void operatorReadsInfoBlacklistInspectAndHelp() throws Exception {
        Game game = TestGame.fresh();
        // Level 2 is enough for every subcommand, while level 1 is refused in the permission test
        // below.
        CommandSourceStack operator = new CommandSourceStack(game.level, "Dev", 2);

        // Default config: both multipliers at 1.0, four tier percentages, a cap of 4 and English
        // texts.
        assertEquals(new Message(true, "Mob Modifiers 1.0.0 | damage x1.0 | health x1.0 | tiers=35/15/7/3% | maximum=4"
                + " | experience=modifier-based | language=en | config: serverconfig/dorlefen-server.toml"), run(game, operator, "info"));
        // Changed values show in the very next info reply, with no reload step between.
        Config.DAMAGE_MULTIPLIER.set(2.5);
        Config.MAX_MODIFIERS.set(2);
        // contains skips the version at the front and the rest of the line after the cap.
        assertTrue(run(game, operator, "info").text().contains("damage x2.5 | health x1.0 | tiers=35/15/7/3% | maximum=2 |"));
        assertEquals(new Message(true, "Blacklist: " + BLACKLIST), run(game, operator, "blacklist"));

        // Only Armored can roll, plus a Golden chance of 1.0, so the zombie ends with exactly
        // those two.
        TestGame.onlyModifier("Armored");
        Config.GOLDEN_CHANCE.set(1.0);
        Monster zombie = TestGame.zombie(game, 3, 0);
        game.tick(5);
        // Armored shows a 30% bonus and Golden an experience multiplier of x4.0. String.format
        // uses the default locale, so the expected decimal separator follows that locale.
        assertEquals(new Message(true, "entity.minecraft.zombie | modifiers=2 [Armored, Golden] | experience bonus=30%"
                + " | golden experience=x" + String.format("%.1f", 4.0)), run(game, operator, inspect(zombie)));

        assertEquals(new Message(true, "Commands: " + HELP), run(game, operator, "help"));
    }

    @Test
    void inspectFindsLivingEntitiesByUuidOrPlayerNameOnly() throws Exception {
        // Checks that inspect accepts a UUID or a player name, sends a failure Message for a
        // non-living entity, and throws for a target it cannot find.
        Game game = TestGame.fresh();
        // With no modifiers the list prints as "-", the bonus as 0% and the golden multiplier as
        // x1.0.
        TestGame.noModifiers();
        CommandSourceStack operator = new CommandSourceStack(game.level, "Server", 4);

        Monster plain = TestGame.zombie(game, 2, 2);
        assertEquals("entity.minecraft.zombie | modifiers=0 [-] | experience bonus=0% | golden experience=x" + String.format("%.1f", 1.0),
                run(game, operator, inspect(plain)).text());
        // A player name resolves too, and the reply starts with the name instead of a type key.
        assertTrue(run(game, operator, "inspect Dev").text().startsWith("Dev | modifiers=0 [-]"));

        Entity arrow = game.spawn(VanillaEntities.ARROW, 1, 1, 1);
        // A non-living target still gets one reply, but with success false and a command result of
        // 0.
        assertEquals(0, game.command(operator, "mobmodifiers " + inspect(arrow)));
        assertEquals(new Message(false, "The selected entity is not a living entity"), operator.getMessages().getLast());

        // Once removed, the zombie's UUID no longer resolves, just like the unknown name Steve.
        game.remove(plain);
        int before = operator.getMessages().size();
        for (String line : List.of("inspect Steve", inspect(plain))) {
            CommandSyntaxException e = assertThrows(CommandSyntaxException.class, () -> game.command(operator, "mobmodifiers " + line));
            assertEquals("No entity was found", e.getMessage(), line);
        }
        // Both failures are thrown as syntax errors and send no message.
        assertEquals(before, operator.getMessages().size());
    }

    @Test
    void withoutPermissionTwoTheCommandIsUnknown() throws Exception {
        Game game = TestGame.fresh();
        Monster zombie = TestGame.zombie(game, 2, 0);
        CommandSourceStack player = new CommandSourceStack(game.level, "Dev", 1);
        for (String line : List.of("info", "blacklist", "help", inspect(zombie), "inspect Dev")) {
            CommandSyntaxException e = assertThrows(CommandSyntaxException.class, () -> game.command(player, "mobmodifiers " + line));
            assertTrue(e.getMessage().startsWith("Unknown or incomplete command"), e.getMessage());
        }
        assertEquals(List.of(), player.getMessages());
        // The bare command and inspect without a target run nothing, for an operator too.
        CommandSourceStack operator = new CommandSourceStack(game.level, "Dev", 4);
        assertThrows(CommandSyntaxException.class, () -> game.command(operator, "mobmodifiers"));
        assertThrows(CommandSyntaxException.class, () -> game.command(operator, "mobmodifiers inspect"));
        assertEquals(List.of(), operator.getMessages());
    }

    @Test
    void textsFollowTheNameLanguage() throws Exception {
        Game game = TestGame.fresh();
        Config.NAME_LANGUAGE.set("ru_RU");
        TestGame.onlyModifier("Armored");
        CommandSourceStack operator = new CommandSourceStack(game.level, "Dev", 2);
        Monster zombie = TestGame.zombie(game, 3, 0);
        Entity arrow = game.spawn(VanillaEntities.ARROW, 1, 1, 1);

        // The first tier reads 100 here because onlyModifier was called above; the language field
        // shows the full ru_RU value.
        assertEquals("Mob Modifiers 1.0.0 | урон x1.0 | здоровье x1.0 | уровни=100/15/7/3% | максимум=4"
                + " | опыт=зависит от модификатора | язык=ru_RU | конфиг: serverconfig/dorlefen-server.toml", run(game, operator, "info").text());
        assertEquals("Чёрный список: " + BLACKLIST, run(game, operator, "blacklist").text());
        // One modifier, Armored, under its Russian name; with no Golden the multiplier stays x1.0.
        assertEquals("entity.minecraft.zombie | модификаторы=1 [Броня] | бонус опыта=30% | золотой опыт=x" + String.format("%.1f", 1.0),
                run(game, operator, inspect(zombie)).text());
        assertEquals(new Message(false, "Выбранная сущность не является живой"), run(game, operator, inspect(arrow)));
        assertEquals("Команды: " + HELP, run(game, operator, "help").text());

        // Setting the language back takes effect on the very next reply.
        Config.NAME_LANGUAGE.set("en");
        assertEquals("Commands: " + HELP, run(game, operator, "help").text());
        assertEquals(new Message(false, "The selected entity is not a living entity"), run(game, operator, inspect(arrow)));
    }
}

/*
 * Boots the mod through TestGame.fresh() and then checks, one by one, the registries and host
 * structures the game reads from. These are items, modifier items and the creative tab; particle
 * types and their client providers; network payloads; both config files; the config screen
 * factory; event subscribers; and the command tree. Each check compares a count or an order with a
 * fixed expected value, so adding or removing a registration breaks this test on purpose. Last,
 * the help command is run by an operator and its reply text is matched in full.
 */
package com.dorlefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import host.Game;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/** Job 1: the host loads the mod and everything it registers is where the game looks for it. */
class StartTest {
    @Test
    void loadingRegistersEverything() throws Exception {
        Game game = TestGame.fresh();

        // Counts registry ids in the "dorlefen" namespace, whatever item type each one has.
        long items = BuiltInRegistries.ITEM.entries().keySet().stream().filter(id -> id.getNamespace().equals("dorlefen")).count();
        assertEquals(36, items);
        // 15 of those items are modifier items kept by tag, and each one stacks to at most one.
        assertEquals(15, ModItems.BY_TAG.size());
        ModItems.BY_TAG.values().forEach(item -> assertEquals(1, assertInstanceOf(ModifierItem.class, item.get()).getMaxStackSize()));
        assertEquals(ModItems.MODIFIERS_TAB.get(), BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("dorlefen:modifiers")));

        List<ResourceLocation> particles = BuiltInRegistries.PARTICLE_TYPE.entries().keySet().stream().filter(id -> id.getNamespace().equals("dorlefen")).toList();
        assertEquals(12, particles.size());
        // Every particle type of the mod needs a client provider, or the engine could not draw it.
        particles.forEach(id -> assertTrue(game.minecraft.particleEngine.hasProvider(BuiltInRegistries.PARTICLE_TYPE.get(id)), id + " has a provider"));

        // The payload ids must appear in this order, and every payload carries protocol version
        // "1".
        assertEquals(List.of("dorlefen:sync_mods", "dorlefen:modifier_visual"), game.payloads.keySet().stream().map(Object::toString).toList());
        game.payloads.values().forEach(payload -> assertEquals("1", payload.version()));

        // The server config is registered before the client config.
        assertEquals(List.of(ModConfig.Type.SERVER, ModConfig.Type.CLIENT), List.copyOf(game.container.getConfigs().keySet()));
        assertTrue(Files.exists(game.gameDir.resolve("serverconfig/dorlefen-server.toml")));
        assertTrue(Files.exists(game.gameDir.resolve("config/dorlefen-client.toml")));
        assertTrue(game.container.getCustomExtension(IConfigScreenFactory.class).isPresent());
        assertEquals(8, game.subscribers.size());

        // Permission level 4 gives the source full operator rights.
        CommandSourceStack operator = new CommandSourceStack(game.level, "Dev", 4);
        // The help command returns 1 and sends one message, which is read as the first message
        // below.
        assertEquals(1, game.command(operator, "mobmodifiers help"));
        assertEquals("Commands: /mobmodifiers info | blacklist | inspect <entity> | help", operator.getMessages().get(0).text());
    }
}

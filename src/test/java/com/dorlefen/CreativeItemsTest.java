/*
 * Tests the creative modifier items: the dorlefen:modifiers tab, right-clicking a mob with an
 * item, the item tooltips, and the particles the client then shows. A successful click in creative
 * adds the modifier and updates health and attributes. It also sends the player one overlay
 * message, plays one sound and, for every item but Armored, sends one particle burst. A click in
 * survival, or a repeat of a modifier the mob already has, changes nothing. Chat messages and the
 * stored ModifierList follow NAME_LANGUAGE, while tooltips follow CLIENT_LANGUAGE.
 */
package com.dorlefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import host.Game;
import host.VanillaEntities;
import net.minecraft.ChatFormatting;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;

/** Job 6: creative modifier items applied by right-click, their tooltip and their creative tab. */
class CreativeItemsTest {
    /**
     * The order the tab must list its items in; the item ids come from these tags, so SecondLife
     * becomes modifier_second_life.
     */
    private static final List<String> TAGS = List.of("Elite", "SecondLife", "Vampiric", "Berserk", "Armored", "Explosive",
            "Bloated", "Elusive", "Thorns", "Pouncer", "Cursed", "Leader", "Golden", "BloatedLeader", "Monster");

    @Test
    void creativePlayerTakesEachItemFromTheTabAndAppliesItToAMob() {
        Game game = TestGame.fresh();
        TestGame.noModifiers();
        Config.SHOW_PARTICLES.set(false); // no ambient Golden orbs: only the bursts the items send
        game.player.setGameMode(GameType.CREATIVE);
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.parse("dorlefen:modifiers"));
        // Fills the display list that getDisplayItems reads below.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        assertSame(ModItems.MOD_ICON.get(), tab.getIconItem().getItem());
        assertEquals("itemGroup.dorlefen.modifiers", tab.getDisplayName().getString());
        List<ItemStack> items = tab.getDisplayItems();
        // The regex puts an underscore between a lowercase and an uppercase letter, so
        // BloatedLeader becomes bloated_leader. The two lists are compared in order, so the tab
        // keeps TAGS order.
        assertEquals(TAGS.stream().map(tag -> "dorlefen:modifier_" + tag.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase()).toList(),
                items.stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).toList());

        List<Monster> mobs = new ArrayList<>();
        // Fifteen zombies, two blocks apart on x from -14 to 14, all at z 4.
        for (int i = 0; i < TAGS.size(); i++) mobs.add(TestGame.zombie(game, 2 * i - 14, 4));
        for (int i = 0; i < TAGS.size(); i++) {
            String tag = TAGS.get(i);
            Monster mob = mobs.get(i);
            // Two display names differ from their tags, and ModifierList stores the display name.
            String name = tag.equals("SecondLife") ? "Second Life" : tag.equals("BloatedLeader") ? "Bloated King" : tag;
            ItemStack stack = items.get(i);
            // The third tooltip line, index 2, is the usage hint.
            assertEquals("Right-click a mob to apply the modifier",
                    stack.getTooltipLines(Item.TooltipContext.EMPTY, game.player, TooltipFlag.NORMAL).get(2).getString());
            game.player.setMainHandItem(stack);
            // Counts are taken before the click, so the checks below see only what this click
            // adds.
            int sounds = game.level.sounds().size();
            int bursts = game.level.particlesSent().size();

            assertEquals(InteractionResult.SUCCESS, game.interact(game.player, mob), tag);
            assertTrue(MobModifiers.has(mob, tag), tag);
            assertEquals(name, MobModifiers.getData(mob).getString("ModifierList"));
            // Every click in this loop succeeds and adds one message, so index i is this click's
            // message.
            Player.Message message = game.player.messages().get(i);
            // The § codes colour the prefix green and the modifier name white.
            assertEquals("§aApplied modifier: §f" + name, message.text().getString());
            assertTrue(message.overlay());
            assertEquals(sounds + 1, game.level.sounds().size());
            assertEquals(SoundEvents.ENCHANTMENT_TABLE_USE, game.level.sounds().get(sounds).sound());
            // Armored shows itself by its sound alone; every other item sends a burst of 14.
            assertEquals(tag.equals("Armored") ? bursts : bursts + 1, game.level.particlesSent().size(), tag);
            // Expected max health from the zombie's base of 20: Elite 24 (x1.2), Bloated and
            // Bloated King 32 (x1.6), Monster 23 (x1.15).
            double health = switch (tag) {
                case "Elite" -> 24.0;
                case "Bloated", "BloatedLeader" -> 32.0;
                case "Monster" -> 23.0;
                default -> 20.0;
            };
            assertEquals(health, mob.getMaxHealth(), 1e-4, tag);
            // Applying a modifier also fills health up to the new maximum.
            assertEquals(mob.getMaxHealth(), mob.getHealth(), 1e-4, tag);
            boolean bloated = tag.startsWith("Bloated");
            // Both Bloated items give scale 1.2 and knockback resistance 0.5; every other item
            // leaves the defaults.
            assertEquals(bloated ? 1.2 : 1.0, mob.getAttributeValue(Attributes.SCALE), 1e-6, tag);
            assertEquals(bloated ? 0.5 : 0.0, mob.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6, tag);
        }
        // Each burst sent carries 14 particles.
        assertTrue(game.level.particlesSent().stream().allMatch(sent -> sent.count() == 14));

        // One tick delivers the modifier flags and the queued bursts to the client.
        game.tick();
        for (int i = 0; i < TAGS.size(); i++) {
            assertTrue(ClientModifierCache.has(mobs.get(i).getId(), TAGS.get(i)), TAGS.get(i));
        }
        List<Particle> particles = game.minecraft.particleEngine.particles();
        // 14 bursts (15 items minus Armored) of 14 particles each make 196.
        assertEquals(14 * 14, particles.size());
        particles.forEach(particle -> assertInstanceOf(ModifierParticle.class, particle));
        // Follows the first particle for 40 ticks, keeping its highest alpha and its alpha on its
        // last tick alive.
        Particle watched = particles.get(0);
        float peak = 0.0F;
        float last = 1.0F;
        for (int t = 0; t < 40; t++) {
            if (watched.isAlive()) {
                peak = Math.max(peak, watched.alpha());
                last = watched.alpha();
            }
            game.tick();
        }
        // Alpha peaks at 242/255, about 0.949, and has faded to 0 before the particle is removed.
        assertEquals(0xF2 / 255.0F, peak, 1e-3);
        assertEquals(0.0F, last, 1e-6);
        // The list returned by particles() is live, so it is empty once every particle has
        // expired.
        assertTrue(particles.isEmpty());
    }

    @Test
    void refusedAndPassedClicksApplyNothing() {
        Game game = TestGame.fresh();
        TestGame.noModifiers();
        Monster mob = TestGame.zombie(game, 2, 0);
        Player player = game.player;
        player.setMainHandItem(new ItemStack(ModItems.ELITE.get()));

        // In the starting game mode the click fails with a red overlay message, and no sound or
        // particles.
        assertEquals(InteractionResult.FAIL, game.interact(player, mob));
        assertFalse(MobModifiers.has(mob, "Elite"));
        assertEquals(20.0, mob.getMaxHealth(), 1e-4);
        assertEquals("", MobModifiers.getData(mob).getString("ModifierList"));
        assertEquals("§cModifier items only work in Creative mode", player.messages().get(0).text().getString());
        assertTrue(player.messages().get(0).overlay());
        assertTrue(game.level.sounds().isEmpty());
        assertTrue(game.level.particlesSent().isEmpty());

        // A second modifier stacks on the first; the first again is refused but the click is consumed.
        player.setGameMode(GameType.CREATIVE);
        assertEquals(InteractionResult.SUCCESS, game.interact(player, mob));
        player.setMainHandItem(new ItemStack(ModItems.BLOATED.get()));
        assertEquals(InteractionResult.SUCCESS, game.interact(player, mob));
        // Modifiers stack multiplicatively: 20 x 1.2 x 1.6 = 38.4.
        assertEquals(20.0 * 1.2 * 1.6, mob.getMaxHealth(), 1e-4);
        // Compared as a set because only the names in ModifierList are asserted here, not their
        // order.
        assertEquals(Set.of("Elite", "Bloated"), Set.of(MobModifiers.getData(mob).getString("ModifierList").split(", ")));
        player.setMainHandItem(new ItemStack(ModItems.ELITE.get()));
        assertEquals(InteractionResult.SUCCESS, game.interact(player, mob));
        // Message 3 follows the refusal and the two applications.
        assertEquals("§cThis mob already has that modifier", player.messages().get(3).text().getString());
        assertEquals(20.0 * 1.2 * 1.6, mob.getMaxHealth(), 1e-4);
        // Only the two applications made a sound and a burst; the repeat made neither.
        assertEquals(2, game.level.sounds().size());
        assertEquals(2, game.level.particlesSent().size());

        // Not a modifier item, or not a mob: the click goes on to vanilla.
        player.setMainHandItem(new ItemStack(ModItems.MOD_ICON.get()));
        assertEquals(InteractionResult.PASS, game.interact(player, mob));
        player.setMainHandItem(ItemStack.EMPTY);
        assertEquals(InteractionResult.PASS, game.interact(player, mob));
        player.setMainHandItem(new ItemStack(ModItems.GOLDEN.get()));
        // A second player is added so that a player can be the target of the click.
        ServerPlayer other = new ServerPlayer(VanillaEntities.PLAYER, game.level, "Alex");
        game.add(other);
        assertEquals(InteractionResult.PASS, game.interact(player, other));
        assertEquals(InteractionResult.PASS, game.interact(player, game.spawn(VanillaEntities.ARROW, 1, 0, 1)));
        assertFalse(MobModifiers.has(other, "Golden"));
        // Still four messages, so a passed click sends nothing.
        assertEquals(4, player.messages().size());
    }

    @Test
    void messagesFollowTheNameLanguageAndTooltipsTheClientLanguage() {
        Game game = TestGame.fresh();
        TestGame.noModifiers();
        Config.NAME_LANGUAGE.set("ru");
        Monster mob = TestGame.zombie(game, 2, 0);
        Player player = game.player;
        ItemStack stack = new ItemStack(ModItems.BLOATED_LEADER.get());
        player.setMainHandItem(stack);

        assertEquals(InteractionResult.FAIL, game.interact(player, mob));
        player.setGameMode(GameType.CREATIVE);
        // The first click in creative applies Bloated King; the second is a repeat and is refused.
        game.interact(player, mob);
        game.interact(player, mob);
        assertEquals(List.of("§cПредметы модификаторов работают только в творческом режиме",
                "§aВыдан модификатор: §fРаздутый король", "§cУ моба уже есть этот модификатор"),
                player.messages().stream().map(message -> message.text().getString()).toList());
        // The stored list takes the name language in force when the modifier was applied.
        assertEquals("Раздутый король", MobModifiers.getData(mob).getString("ModifierList"));

        List<Component> english = stack.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL);
        // The name line shows as its translation key; the other three lines come from the mod's
        // own text.
        assertEquals(List.of("item.dorlefen.modifier_bloated_leader",
                "◆ A royal growth organ permanently mutates nearby non-boss mobs up to four times.",
                "Right-click a mob to apply the modifier", "Creative only · not consumed · ignores the limit"),
                english.stream().map(Component::getString).toList());
        // The style of each line is checked as a list of formats: green description, gray hint,
        // dark gray footnote.
        assertEquals(List.of(ChatFormatting.GREEN), ((MutableComponent) english.get(1)).getStyle());
        assertEquals(List.of(ChatFormatting.GRAY), ((MutableComponent) english.get(2)).getStyle());
        assertEquals(List.of(ChatFormatting.DARK_GRAY), ((MutableComponent) english.get(3)).getStyle());

        // Only tooltips change; the name language is still ru from above.
        Config.CLIENT_LANGUAGE.set("ru");
        assertEquals(List.of("item.dorlefen.modifier_bloated_leader",
                "◆ Королевский орган роста навсегда мутирует ближайших не-боссов до четырёх раз.",
                "ПКМ по мобу — применить модификатор", "Только креатив · не тратится · обходит лимит"),
                stack.getTooltipLines(Item.TooltipContext.EMPTY, player, TooltipFlag.NORMAL).stream().map(Component::getString).toList());
    }
}

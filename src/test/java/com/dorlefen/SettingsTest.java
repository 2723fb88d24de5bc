/*
 * Tests that edits made on the mod's config screen and by hand in its two config files reach the
 * live Config values and change how hard a zombie hits. Each test starts from TestGame.fresh(),
 * which reuses the one booted game and resets both files, the world and the single-player flag.
 * The test then opens the host's screen and edits entries found by category title and field title.
 * Each entry only holds its new value until screen.save(). The effect is checked in three ways:
 * the hit size, the text in the files, and settings(), a reflective snapshot of every public
 * static ConfigValue in Config.
 */
package com.dorlefen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.junit.jupiter.api.Test;

import host.Game;
import host.Loader;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import me.shedaniel.clothconfig2.gui.entries.NumberListEntry;
import me.shedaniel.clothconfig2.gui.entries.SelectionListEntry;
import net.minecraft.world.entity.monster.Monster;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Job 9: the config screen and the config files set what the mod does. */
class SettingsTest {
    /**
     * The English category titles; tests that read a Russian screen spell the Russian titles out
     * instead.
     */
    private static final String CLIENT = "✦ Client · Visuals";
    private static final String GENERAL = "◆ Server · General";

    @Test
    void screenAndFilesSetWhatTheModDoes() throws Exception {
        Game game = TestGame.fresh();
        // Must follow fresh(), whose reload brings the roll chances back to their defaults;
        // otherwise a rolled modifier could change the zombie's hit measured below.
        TestGame.noModifiers();
        ClothConfigScreen screen = open(game);
        assertEquals("✦ MOB MODIFIERS 1.0.0 ✦", screen.getTitle().getString());
        // The client category comes first, then the general server one, then one server category
        // per modifier, in this order.
        assertEquals(List.of(CLIENT, GENERAL, "◆ Elite", "◆ Second Life", "◆ Vampiric", "◆ Berserk", "◆ Armored",
                "◆ Explosive", "◆ Bloated", "◆ Elusive", "◆ Thorns", "◆ Pouncer", "◆ Cursed", "◆ Leader",
                "◆ Bloated King", "◆ Monster", "◆ Golden"), titles(screen));

        // setValue only changes what the entry holds; Config and the files are untouched until
        // save() succeeds.
        entry(screen, GENERAL, "Damage multiplier (x)").setValue(2.5D);
        entry(screen, CLIENT, "GUI language").setValue("ru");
        assertTrue(screen.save());
        // With multiplier 2.5 the zombie's base attack of 3 deals 7.5 health, and 7.5 / 3 gives
        // back 2.5.
        assertEquals(2.5F, hitOnPlayer(game), 1.0E-4F);

        // The save reached both files: a reload reads the edits back.
        Loader.reloadConfigs(game);
        // The screen is built anew after the reload, so it picks up the saved "ru" language and
        // shows Russian titles and field names.
        ClothConfigScreen russian = open(game);
        assertEquals("✦ МОДИФИКАТОРЫ МОБОВ 1.0.0 ✦", russian.getTitle().getString());
        assertEquals(List.of("✦ Клиент · Визуал", "◆ Сервер · Общее", "◆ Элита"), titles(russian).subList(0, 3));
        assertEquals(2.5D, entry(russian, "◆ Сервер · Общее", "Множитель урона (x)").getValue());

        // An admin edits the server file; the host reloads it.
        edit(ModConfig.Type.SERVER, "damageMultiplier = 2.5", "damageMultiplier = 2.0");
        Loader.reloadConfigs(game);
        // Set again after the reload so that the hit below measures only the multiplier.
        TestGame.noModifiers();
        assertEquals(2.0F, hitOnPlayer(game), 1.0E-4F);
    }

    @Test
    void onARemoteServerOnlyClientSettingsAreEdited() throws Exception {
        Game game = TestGame.fresh();
        // Makes the game act as a client of a remote server, so the screen may not touch the
        // server settings.
        game.minecraft.setSingleplayerServer(false);
        // The server file's text is kept so the test can prove the save leaves it byte for byte
        // the same.
        String serverFile = Files.readString(TestGame.configFile(ModConfig.Type.SERVER));
        TestGame.noModifiers();
        ClothConfigScreen screen = open(game);
        // Only two categories appear; the server one holds just a text line that names the server
        // file's path.
        assertEquals(List.of(CLIENT, "◆ Server"), titles(screen));
        assertTrue(category(screen, "◆ Server").getEntries().get(0).getFieldName().getString()
                .contains("serverconfig/dorlefen-server.toml"));

        Map<String, Object> before = settings();
        entry(screen, CLIENT, "Show particles").setValue(false);
        assertTrue(screen.save());
        // The expected map is the snapshot with only SHOW_PARTICLES flipped, so a change to any
        // other setting fails the equality.
        before.put("SHOW_PARTICLES", false);
        assertEquals(before, settings());
        assertEquals(serverFile, Files.readString(TestGame.configFile(ModConfig.Type.SERVER)));
        assertTrue(Files.readString(TestGame.configFile(ModConfig.Type.CLIENT)).contains("showParticles = false"));
    }

    @Test
    void aValueOutOfBoundsIsRefusedAndNothingIsSaved() {
        Game game = TestGame.fresh();
        ClothConfigScreen screen = open(game);
        NumberListEntry<?> damage = (NumberListEntry<?>) entry(screen, GENERAL, "Damage multiplier (x)");
        assertEquals(List.of(0.1D, 100.0D), List.of(damage.getMin(), damage.getMax()));
        // A valid edit made next to the invalid one shows that a refused save drops every edit,
        // not just the bad field.
        entry(screen, CLIENT, "Show particles").setValue(false);
        // 0.05 is below the minimum of 0.1, so save() must return false.
        damage.setValue(0.05D);
        Map<String, Object> before = settings();
        assertFalse(screen.save());
        assertEquals(before, settings());

        // The maximum is inclusive: 100.0 is accepted.
        damage.setValue(100.0D);
        assertTrue(screen.save());
        assertEquals(100.0D, Config.DAMAGE_MULTIPLIER.get());
        // The particles edit stayed on the screen through the refused save and is written by this
        // one.
        assertFalse(Config.SHOW_PARTICLES.get());
    }

    /** Each field shows, resets to and saves its own setting; every server setting but the blacklist has one. */
    @Test
    void everyFieldEditsItsOwnSetting() throws Exception {
        TestGame.fresh();
        // booted() returns the same game that fresh() has just reset.
        ClothConfigScreen screen = open(TestGame.booted());
        Map<String, ModConfigSpec.ConfigValue<?>> values = configValues();
        Set<String> edited = new HashSet<>();
        for (ConfigCategory category : screen.getCategories()) {
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                // Only text lines have a null value; every editable entry holds one.
                if (entry.getValue() == null) continue; // a text description
                String field = category.getTitle().getString() + " / " + entry.getFieldName().getString();
                Object next = otherValue(entry);
                entry.setValue(next);
                // Taken after setValue but before save, since setValue alone leaves Config
                // unchanged.
                Map<String, Object> before = settings();
                assertTrue(screen.save(), field);
                Map<String, Object> after = settings();
                List<String> changed = before.keySet().stream().filter(k -> !Objects.equals(before.get(k), after.get(k))).toList();
                // Exactly one setting may differ, so a field that writes to two settings, or to
                // none, fails here.
                assertEquals(1, changed.size(), field + " changed " + changed);
                String setting = changed.get(0);
                assertEquals(next, after.get(setting), field);
                // The screen's reset value must equal the spec's default for the same setting.
                assertEquals(values.get(setting).getDefault(), entry.getDefaultValue(), field + " default");
                // add returns false when a second field edits a setting that was already edited,
                // which catches two fields bound to one setting.
                assertTrue(edited.add(setting), field + " edits " + setting + " again");
            }
        }
        Set<String> all = new HashSet<>(values.keySet());
        // The blacklist is the one setting with no field on the screen, so it is left out of the
        // comparison.
        all.remove("MOB_BLACKLIST");
        assertEquals(all, edited);
    }

    @Test
    void badValuesInTheFilesAreCorrected() throws Exception {
        Game game = TestGame.fresh();
        // 0.01 is below the minimum of 0.1, so the reload should clamp it to 0.1.
        edit(ModConfig.Type.SERVER, "damageMultiplier = 1.0", "damageMultiplier = 0.01");
        // 25 is above the highest allowed count, which the assertion below shows to be 20.
        edit(ModConfig.Type.SERVER, "durabilityHits = 4", "durabilityHits = 25");
        // A string where an integer belongs, so the setting falls back to its default of 4.
        edit(ModConfig.Type.SERVER, "naturalCombatModifierCap = 4", "naturalCombatModifierCap = \"four\"");
        edit(ModConfig.Type.CLIENT, "language = \"en\"", "language = \"RU\"");
        Loader.reloadConfigs(game);

        // A number out of range becomes its nearest bound; a value of the wrong type its default.
        assertEquals(0.1D, Config.DAMAGE_MULTIPLIER.get());
        assertEquals(20, Config.ARMORED_DURABILITY_HITS.get());
        assertEquals(4, Config.MAX_MODIFIERS.get());
        // The corrected value is also written back into the file, not only held in memory.
        assertTrue(Files.readString(TestGame.configFile(ModConfig.Type.SERVER)).contains("damageMultiplier = 0.1"));
        TestGame.noModifiers();
        // 3 × 0.1 = 0.3 health lost, and 0.3 / 3 gives 0.1.
        assertEquals(0.1F, hitOnPlayer(game), 1.0E-4F);
        // The client file's language is read case-blind: the screen opens in Russian with Russian picked.
        ClothConfigScreen screen = open(game);
        assertEquals("✦ Клиент · Визуал", titles(screen).get(0));
        assertEquals("ru", entry(screen, "✦ Клиент · Визуал", "Язык GUI").getValue());
    }

    /** An edit by hand in a config file on disk. */
    private static void edit(ModConfig.Type type, String from, String to) throws IOException {
        Path file = TestGame.configFile(type);
        String text = Files.readString(file);
        // Fails here when a default changes and `from` is no longer in the file; otherwise replace
        // would silently do nothing. Every occurrence of `from` is replaced.
        assertTrue(text.contains(from), file + " holds " + from);
        Files.writeString(file, text.replace(from, to));
    }

    /** A fresh zombie's hit on the player, as a multiple of its base attack (3). */
    private static float hitOnPlayer(Game game) {
        game.tick(20);
        // Spawned one block from the player, who stands at the origin.
        Monster zombie = TestGame.zombie(game, 1.0D, 0.0D);
        float health = game.player.getHealth();
        game.mobAttack(zombie, game.player);
        game.remove(zombie);
        // For example, 20 health before and 12.5 after gives 7.5 / 3 = 2.5. The zombie is removed
        // so that later calls start with no mob nearby.
        return (health - game.player.getHealth()) / 3.0F;
    }

    private static ClothConfigScreen open(Game game) {
        // Throws ClassCastException if the host builds a screen of any other type.
        return (ClothConfigScreen) game.openConfigScreen();
    }

    private static List<String> titles(ClothConfigScreen screen) {
        return screen.getCategories().stream().map(c -> c.getTitle().getString()).toList();
    }

    private static ConfigCategory category(ClothConfigScreen screen, String title) {
        // The first category with exactly this title is returned; a missing title throws
        // NoSuchElementException.
        return screen.getCategories().stream().filter(c -> c.getTitle().getString().equals(title)).findFirst().orElseThrow();
    }

    private static AbstractConfigListEntry<?> entry(ClothConfigScreen screen, String category, String name) {
        return category(screen, category).getEntries().stream()
                .filter(e -> e.getFieldName().getString().equals(name)).findFirst().orElseThrow();
    }

    /** A value other than the entry's, within its bounds. */
    private static Object otherValue(AbstractConfigListEntry<?> entry) {
        Object value = entry.getValue();
        if (entry instanceof SelectionListEntry<?> selector) {
            // A selection gets its first option that differs from the current one.
            return selector.getOptions().stream().filter(o -> !o.equals(value)).findFirst().orElseThrow();
        }
        if (entry instanceof NumberListEntry<?> number && value instanceof Integer) {
            // An integer entry gets the midpoint of its bounds, rounded down; for bounds 1 and 20
            // that is 10. If the midpoint is the current value, the minimum is used instead.
            int mid = ((Integer) number.getMin() + (Integer) number.getMax()) / 2;
            return mid == (Integer) value ? number.getMin() : mid;
        }
        if (entry instanceof NumberListEntry<?> number) {
            // For bounds 0.1 and 100.0 the midpoint is 50.05; if that equals the current value,
            // the minimum is used instead.
            double mid = ((Double) number.getMin() + (Double) number.getMax()) / 2.0D;
            return mid == (Double) value ? number.getMin() : mid;
        }
        // Anything else is treated as a Boolean and flipped; an entry of another type throws
        // ClassCastException here.
        return !(Boolean) value;
    }

    /** Every setting of both specs, by its field name in Config. */
    private static Map<String, ModConfigSpec.ConfigValue<?>> configValues() throws IllegalAccessException {
        Map<String, ModConfigSpec.ConfigValue<?>> values = new LinkedHashMap<>();
        // getFields sees only public fields; instance fields and values that are not ConfigValue
        // are skipped by the test below.
        for (Field field : Config.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.get(null) instanceof ModConfigSpec.ConfigValue<?> value) {
                values.put(field.getName(), value);
            }
        }
        return values;
    }

    private static Map<String, Object> settings() {
        Map<String, Object> settings = new LinkedHashMap<>();
        try {
            // get() reads each setting's current value, so two snapshots can be compared key by
            // key.
            configValues().forEach((name, value) -> settings.put(name, value.get()));
        } catch (IllegalAccessException e) {
            // Wrapped because settings() is called without a throws clause.
            throw new IllegalStateException(e);
        }
        return settings;
    }
}

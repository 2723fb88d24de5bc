/*
 * Client-side wiring for the mod's visuals and settings screen. During client setup it registers a
 * factory with the mod container, so the settings screen is built only when the mod list asks for
 * it. During particle-provider registration it binds each particle type from ModParticles to a
 * ModifierParticle with a fixed style. createConfigScreen reads the current Config values and
 * builds Cloth Config categories through the small entry helpers at the bottom of the file. Each
 * entry writes back through a save consumer, and the saving runnable then saves the client spec,
 * plus the server spec only while an integrated server is running. On a dedicated-server
 * connection the screen stops after the client category and shows a read-only server notice
 * instead of the gameplay settings.
 */
package com.dorlefen;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Subscribed only on the client distribution, so these handlers never run on a dedicated server,
 * where Minecraft.getInstance() and screens do not exist.
 */
@EventBusSubscriber(modid = "dorlefen", value = Dist.CLIENT)
public class ModClient {

    /**
     * The container id looked up here must match the modid in the annotation above. If the lookup
     * returns empty, ifPresent silently skips registration and the mod gets no settings button.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The factory ignores the container it is given and passes only the parent screen, so
        // closing the built screen returns to whatever screen opened it.
        ModList.get().getModContainerById("dorlefen").ifPresent(container ->
                container.registerExtensionPoint(IConfigScreenFactory.class,
                        (modContainer, parent) -> createConfigScreen(parent)));
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // Each particle type is bound to the same particle class with a different style.
        event.registerSprite(ModParticles.ELITE_SIGIL.get(),
                (type, level, x, y, z, vx, vy, vz) -> new ModifierParticle(level, x, y, z, vx, vy, vz, type,
                        ModifierParticle.Style.ELITE_SIGIL));
        // Adding a particle type needs a line here as well as a Style constant. A type registered
        // in ModParticles but not bound here gets no provider from this method.
        event.registerSprite(ModParticles.SECOND_LIFE_HEART.get(),
                (type, level, x, y, z, vx, vy, vz) -> new ModifierParticle(level, x, y, z, vx, vy, vz, type,
                        ModifierParticle.Style.SECOND_LIFE_HEART));
        event.registerSprite(ModParticles.VAMPIRIC_FANGS.get(),
                (type, level, x, y, z, vx, vy, vz) -> new ModifierParticle(level, x, y, z, vx, vy, vz, type,
                        ModifierParticle.Style.VAMPIRIC_FANGS));
        event.registerSprite(ModParticles.BERSERK_FLAME.get(),
                (type, level, x, y, z, vx, vy, vz) -> new ModifierParticle(level, x, y, z, vx, vy, vz, type,
                        ModifierParticle.Style.BERSERK_FLAME));
        event.registerSprite(ModParticles.EXPLOSIVE_CHARGE.get(),
                (type, level, x, y, z, vx, vy, vz) -> new ModifierParticle(level, x, y, z, vx, vy, vz, type,
                        ModifierParticle.Style.EXPLOSIVE_CHARGE));
        event.registerSprite(ModParticles.BLOATED_BUBBLE.get(),
                (type, level, x, y, z, vx, vy, vz) -> new ModifierParticle(level, x, y, z, vx, vy, vz, type,
                        ModifierParticle.Style.BLOATED_BUBBLE));
        event.registerSprite(ModParticles.ELUSIVE_ECHO.get(),
                (type, level, x, y, z, vx, vy, vz) -> new ModifierParticle(level, x, y, z, vx, vy, vz, type,
                        ModifierParticle.Style.ELUSIVE_ECHO));
        event.registerSprite(ModParticles.THORNS_CLUSTER.get(),
                (type, level, x, y, z, vx, vy, vz) -> new ModifierParticle(level, x, y, z, vx, vy, vz, type,
                        ModifierParticle.Style.THORNS_CLUSTER));
        event.registerSprite(ModParticles.POUNCER_CLAW.get(),
                (type, level, x, y, z, vx, vy, vz) -> new ModifierParticle(level, x, y, z, vx, vy, vz, type,
                        ModifierParticle.Style.POUNCER_CLAW));
        event.registerSprite(ModParticles.CURSED_CRYSTAL.get(),
                (type, level, x, y, z, vx, vy, vz) -> new ModifierParticle(level, x, y, z, vx, vy, vz, type,
                        ModifierParticle.Style.CURSED_CRYSTAL));
        event.registerSprite(ModParticles.LEADER_CROWN.get(),
                (type, level, x, y, z, vx, vy, vz) -> new ModifierParticle(level, x, y, z, vx, vy, vz, type,
                        ModifierParticle.Style.LEADER_CROWN));
        // The particle type named GOLDEN_COIN is drawn with the style GOLDEN_XP_ORB, so both names
        // have to be searched when changing the golden visuals.
        event.registerSprite(ModParticles.GOLDEN_COIN.get(),
                (type, level, x, y, z, vx, vy, vz) -> new ModifierParticle(level, x, y, z, vx, vy, vz, type,
                        ModifierParticle.Style.GOLDEN_XP_ORB));
    }

    /**
     * True only when this client hosts an integrated server (singleplayer or an opened LAN world).
     * When connected to a remote dedicated server it is false, and the server spec must not be
     * edited or saved from here.
     */
    private static boolean canEditServerConfig() {
        return Minecraft.getInstance().hasSingleplayerServer();
    }

    /**
     * Builds a fresh screen on every call and reads every Config value at that moment. Values
     * shown are therefore current as of opening, and edits only reach the specs through the save
     * consumers when the user saves.
     */
    private static Screen createConfigScreen(Screen parent) {
        // Read once per build, so every label and tooltip below uses the same language. Switching
        // "GUI language" and saving takes effect the next time the screen is opened, because the
        // texts already built are not rebuilt.
        boolean ru = ModLang.clientRussian();
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.literal(ru ? "✦ МОДИФИКАТОРЫ МОБОВ 1.0.0 ✦" : "✦ MOB MODIFIERS 1.0.0 ✦")
                        .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD))
                .setSavingRunnable(() -> {
                    // The save consumers only set in-memory spec values; these calls persist them
                    // to the config files.
                    Config.CLIENT_SPEC.save();
                    // Checked again at save time rather than reusing serverOk, so the server file
                    // is only written if an integrated server still exists when Save is pressed.
                    if (canEditServerConfig()) Config.SERVER_SPEC.save();
                });
        ConfigEntryBuilder eb = builder.entryBuilder();

        // Captured once and used to choose between the full gameplay categories and the
        // dedicated-server notice below.
        boolean serverOk = canEditServerConfig();

        // ── Клиент (только визуал, не баланс) ──
        ConfigCategory client = builder.getOrCreateCategory(
                Component.literal(ru ? "✦ Клиент · Визуал" : "✦ Client · Visuals")
                        .withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD));
        // The text uses legacy § formatting codes inside a literal component: §b for aqua on the
        // first line and §7 for gray after the line break.
        client.addEntry(eb.startTextDescription(Component.literal(ru
                        ? "§bПерсональные эффекты каждого модификатора, цветные подписи и регулировка насыщенности.\n§7Эти параметры видны только тебе и не меняют игровой баланс."
                        : "§bUnique effects for every modifier, colored labels and effect intensity.\n§7These settings are local only and never change gameplay balance."))
                .build());
        // safeStr normalises the stored value before it is offered as the current choice. A null
        // or blank value becomes "en", and "RU" becomes "ru". The name provider shows any value
        // other than "ru" as English.
        client.addEntry(eb.startSelector(Component.literal(ru ? "Язык GUI" : "GUI language"),
                        new String[]{"en", "ru"}, safeStr(Config.CLIENT_LANGUAGE.get(), "en"))
                .setDefaultValue("en")
                .setNameProvider(s -> Component.literal("ru".equals(s) ? "Русский" : "English"))
                .setTooltip(Component.literal(ru
                        ? "Язык этого меню. Имена на мобах задаёт сервер (nameLanguage)."
                        : "Language of this menu. Name tags use server nameLanguage."))
                .setSaveConsumer(Config.CLIENT_LANGUAGE::set)
                .build());
        // Each entry starts from the spec's current value. The default given here drives Cloth's
        // reset button, so it must be kept in step with the spec default by hand.
        client.addEntry(eb.startBooleanToggle(Component.literal(ru ? "Показывать частицы" : "Show particles"), Config.SHOW_PARTICLES.get())
                .setDefaultValue(true)
                .setTooltip(Component.literal(ru
                        ? "Клиентские эффекты модификаторов. Можно выключить для FPS."
                        : "Client-side modifier FX. Disable for better FPS."))
                .setSaveConsumer(Config.SHOW_PARTICLES::set)
                .build());
        client.addEntry(eb.startBooleanToggle(Component.literal(ru ? "Подписи модификаторов" : "Modifier labels"), Config.SHOW_MODIFIER_NAMES.get())
                .setDefaultValue(true)
                .setTooltip(Component.literal(ru
                        ? "Текст [Элита | Шипы] при наведении на моба."
                        : "[Elite | Thorns] text when looking at a mob."))
                .setSaveConsumer(Config.SHOW_MODIFIER_NAMES::set)
                .build());
        // The field bounds values to 0.1–3.0. With the default 1.0, emissions are unscaled; as the
        // tooltip says, 0.5 halves them and 2.0 doubles them.
        client.addEntry(eb.startDoubleField(Component.literal(ru ? "Плотность частиц" : "Particle density"), Config.PARTICLE_DENSITY.get())
                .setDefaultValue(1.0D).setMin(0.1D).setMax(3.0D)
                .setTooltip(Component.literal(ru
                        ? "Реально масштабирует число эффектов: 0.5 = вдвое меньше, 2.0 = вдвое больше."
                        : "Actually scales effect emissions: 0.5 = half, 2.0 = double."))
                .setSaveConsumer(Config.PARTICLE_DENSITY::set)
                .build());

        // Example: when joined to a remote server, hasSingleplayerServer() is false. The screen
        // then gets only the client category and this notice, and returns early, so no SERVER_SPEC
        // value is read or bound to an editor.
        if (!serverOk) {
            ConfigCategory info = builder.getOrCreateCategory(
                    Component.literal(ru ? "◆ Сервер" : "◆ Server")
                            .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            info.addEntry(eb.startTextDescription(Component.literal(ru
                            ? "§eТы на выделенном сервере.\n§7Геймплей (урон, ХП, модификаторы) меняется только в файле:\n§fserverconfig/dorlefen-server.toml\n\n§7Команды оператора:\n§f/mobmodifiers info\n/mobmodifiers blacklist\n/mobmodifiers inspect <сущность>"
                            : "§eYou are on a dedicated server.\n§7Gameplay settings are only in:\n§fserverconfig/dorlefen-server.toml\n\n§7Op commands:\n§f/mobmodifiers info | blacklist | inspect"))
                    .build());
            // Early return: none of the gameplay categories or per-modifier add methods below are
            // built in this case.
            return builder.build();
        }

        // ── Сервер (геймплей) ──
        ConfigCategory general = builder.getOrCreateCategory(
                Component.literal(ru ? "◆ Сервер · Общее" : "◆ Server · General")
                        .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        general.addEntry(eb.startTextDescription(Component.literal(ru
                        ? "§7Одиночка / хост — настройки сохраняются в serverconfig."
                        : "§7Singleplayer / LAN host — saved to serverconfig."))
                .build());
        // Despite the "Damage multiplier enabled" label, this toggle is bound to Config.ENABLED.
        general.addEntry(bool(eb, ru, "Множитель урона", "Damage multiplier enabled", Config.ENABLED, true));
        general.addEntry(dbl(eb, ru, "Множитель урона (x)", "Damage multiplier (x)", Config.DAMAGE_MULTIPLIER, 1.0D, 0.1D, 100.0D));
        general.addEntry(dbl(eb, ru, "Множитель ХП (x)", "Health multiplier (x)", Config.HEALTH_MULTIPLIER, 1.0D, 0.1D, 100.0D));
        general.addEntry(bool(eb, ru, "Система модификаторов", "Modifier system", Config.MODIFIERS_ENABLED, true));
        // Bounded to 1–4, matching the four per-count chance fields that follow.
        general.addEntry(integer(eb, ru, "Макс. модификаторов при спавне", "Max modifiers on spawn", Config.MAX_MODIFIERS, 4, 1, 4));
        // Each of the four count chances is bounded to 0–1 on its own. Nothing here limits their
        // sum, so values such as 0.6 + 0.6 can both be saved.
        general.addEntry(dbl(eb, ru, "Шанс: 1 модификатор", "Chance: 1 modifier", Config.SINGLE_MODIFIER_CHANCE, 0.35D, 0.0D, 1.0D));
        general.addEntry(dbl(eb, ru, "Шанс: 2 модификатора", "Chance: 2 modifiers", Config.DOUBLE_MODIFIER_CHANCE, 0.15D, 0.0D, 1.0D));
        general.addEntry(dbl(eb, ru, "Шанс: 3 модификатора", "Chance: 3 modifiers", Config.TRIPLE_MODIFIER_CHANCE, 0.07D, 0.0D, 1.0D));
        general.addEntry(dbl(eb, ru, "Шанс: 4 модификатора", "Chance: 4 modifiers", Config.FOUR_MODIFIER_CHANCE, 0.03D, 0.0D, 1.0D));
        // The 60% in this text is fixed arithmetic on the defaults (0.35 + 0.15 + 0.07 + 0.03 =
        // 0.60). It is not recomputed from the values the user enters above.
        general.addEntry(eb.startTextDescription(Component.literal(ru
                        ? "§7Это прямые шансы от всех враждебных мобов: 35% + 15% + 7% + 3% = §f60%§7.\n§8Elite и Golden — отдельные состояния и в лимит четырёх не входят."
                        : "§7These are direct shares of all hostile mobs: 35% + 15% + 7% + 3% = §f60%§7.\n§8Elite and Golden are separate layers and do not consume the four slots."))
                .build());
        // The field accepts 20–10000 HP, and the default is 100.
        general.addEntry(dbl(eb, ru, "Порог распознавания босса (ХП)", "Boss detection threshold (HP)", Config.BOSS_HEALTH_THRESHOLD, 100.0D, 20.0D, 10000.0D));
        // The options array lists "ru" first, unlike the GUI selector above; the default and
        // fallback are still "en".
        general.addEntry(eb.startSelector(Component.literal(ru ? "Язык имён на мобах" : "Name tag language"),
                        new String[]{"ru", "en"}, safeStr(Config.NAME_LANGUAGE.get(), "en"))
                .setDefaultValue("en")
                .setNameProvider(s -> Component.literal("ru".equals(s) ? "Русский" : "English"))
                .setTooltip(Component.literal(ru
                        ? "Язык строки модификаторов, появляющейся только при наведении на моба."
                        : "Language of the modifier line shown only while looking at a mob."))
                .setSaveConsumer(Config.NAME_LANGUAGE::set)
                .build());
        // The blacklist has no editor in this screen; the text only points to the mobBlacklist key
        // in the server config file.
        general.addEntry(eb.startTextDescription(Component.literal(ru
                        ? "§7Чёрный список мобов — в файле serverconfig (mobBlacklist).\n§8Боссы автоматически получают не больше одного модификатора."
                        : "§7Mob blacklist — edit serverconfig (mobBlacklist).\n§8Bosses automatically receive no more than one modifier."))
                .build());
        // The XP percentages are static text and are not read from any Config value.
        general.addEntry(eb.startTextDescription(Component.literal(ru
                        ? "§6Бонус XP (фиксировано по сложности, суммируется):\n§7Шипы/Прыгун 20% · Взрывной/Уклонение/Вампиризм/Берсерк 25%\n§7Броня/Проклятый/Элита 30% · Вожак 35% · Раздутый 40% · Монстр 45%\n§7Вторая жизнь 50% · Раздутый король 65%"
                        : "§6XP bonus (fixed by difficulty, stacks):\n§7Thorns/Pouncer 20% · Explosive/Elusive/Vampiric/Berserk 25%\n§7Armored/Cursed/Elite 30% · Leader 35% · Bloated 40% · Monster 45%\n§7Second Life 50% · Bloated King 65%"))
                .build());

        // Each call below creates one category in the order written, starting with the promoted
        // states and ordinary modifiers, then the leader variants, Monster, and Golden last.
        addElite(builder, eb, ru);
        addSecondLife(builder, eb, ru);
        addVampiric(builder, eb, ru);
        addBerserk(builder, eb, ru);
        addArmored(builder, eb, ru);
        addExplosive(builder, eb, ru);
        addBloated(builder, eb, ru);
        addElusive(builder, eb, ru);
        addThorns(builder, eb, ru);
        addPouncer(builder, eb, ru);
        addCursed(builder, eb, ru);
        addLeader(builder, eb, ru);
        addBloatedLeader(builder, eb, ru);
        addMonster(builder, eb, ru);
        addGolden(builder, eb, ru);

        // Reached only when serverOk is true, so the result contains the client category plus
        // every gameplay category.
        return builder.build();
    }

    /**
     * Elite's probability is edited through chanceNamed with a "Promotion chance" label, not
     * through weight() like the ordinary modifiers.
     */
    private static void addElite(ConfigBuilder builder, ConfigEntryBuilder eb, boolean ru) {
        ConfigCategory c = cat(builder, eb, ru, "Элита", "Elite",
                ru ? "§dОбъёмная фиолетово-золотая аниме-аура. Повышение доступно только мобам с 3–4 обычными модификаторами. +20% ХП, XP +30%"
                        : "§dA volumetric purple-gold anime aura. Promotion is available only to mobs with 3–4 ordinary modifiers. +20% HP, XP +30%");
        c.addEntry(bool(eb, ru, "Включено", "Enabled", Config.ELITE_ENABLED, true));
        c.addEntry(chanceNamed(eb, ru, "Шанс повышения (0–1)", "Promotion chance (0–1)", Config.ELITE_CHANCE, 0.25));
        // A health bonus of 0.2 corresponds to the +20% HP stated in the description; the field
        // accepts 0–5.
        c.addEntry(dbl(eb, ru, "Бонус ХП", "Health bonus", Config.ELITE_HEALTH_BONUS, 0.2D, 0.0D, 5.0D));
    }

    /**
     * The description's numbers match the defaults below: 0.5 revive HP, 0.25 for bosses, 0.3
     * speed, and 20 ticks of invulnerability (1 second).
     */
    private static void addSecondLife(ConfigBuilder builder, ConfigEntryBuilder eb, boolean ru) {
        ConfigCategory c = cat(builder, eb, ru, "Вторая жизнь", "Second Life",
                ru ? "§aСердце-душа даёт одно воскрешение: 50% ХП обычным мобам, 25% боссам, +30% скорости и 1 секунда защиты. XP +50%"
                        : "§aA soul-heart grants one revival: 50% HP to normal mobs, 25% to bosses, +30% speed and 1 second of protection. XP +50%");
        c.addEntry(bool(eb, ru, "Включено", "Enabled", Config.SECOND_LIFE_ENABLED, true));
        c.addEntry(weight(eb, ru, Config.SECOND_LIFE_CHANCE, 0.08));
        c.addEntry(dbl(eb, ru, "ХП после воскрешения (доля)", "HP after revive (fraction)", Config.SECOND_LIFE_HEALTH_PERCENT, 0.5D, 0.05D, 1.0D));
        c.addEntry(dbl(eb, ru, "ХП босса после воскрешения", "Boss HP after revive", Config.SECOND_LIFE_BOSS_HEALTH_PERCENT, 0.25D, 0.05D, 1.0D));
        // This is the only field in the file whose lower bound is negative; values down to -0.9
        // are accepted.
        c.addEntry(dbl(eb, ru, "Бонус скорости после воскрешения", "Speed bonus after revive", Config.SECOND_LIFE_SPEED_BONUS, 0.3D, -0.9D, 3.0D));
        // 20 ticks make one second, so the 200-tick maximum is 10 seconds.
        c.addEntry(integer(eb, ru, "Неуязвимость (тики, 20 = 1 сек)", "Invulnerability ticks (20 = 1s)", Config.SECOND_LIFE_INVULN_TICKS, 20, 0, 200));
        c.addEntry(bool(eb, ru, "Звук тотема", "Totem sound", Config.SECOND_LIFE_SOUND, true));
        c.addEntry(bool(eb, ru, "Разрушение сердца", "Heart shatter animation", Config.SECOND_LIFE_PARTICLES, true));
    }

    /**
     * The default heal of 0.2 is a fraction of damage dealt, and the default cap of 0.08 is a
     * fraction of max HP, matching the 8% in the description.
     */
    private static void addVampiric(ConfigBuilder builder, ConfigEntryBuilder eb, boolean ru) {
        ConfigCategory c = cat(builder, eb, ru, "Вампиризм", "Vampiric",
                ru ? "§4Призрачные клыки вытягивают кровь из жертвы. Лечение ограничено 8% максимального ХП за удар. XP +25%"
                        : "§4Spectral fangs draw blood from the victim. Healing is capped at 8% max HP per hit. XP +25%");
        c.addEntry(bool(eb, ru, "Включено", "Enabled", Config.VAMPIRIC_ENABLED, true));
        c.addEntry(weight(eb, ru, Config.VAMPIRIC_CHANCE, 0.1));
        c.addEntry(dbl(eb, ru, "Лечение (% от урона)", "Heal (% of damage)", Config.VAMPIRIC_HEAL_PERCENT, 0.2D, 0.0D, 1.0D));
        c.addEntry(dbl(eb, ru, "Лимит лечения (% макс. ХП)", "Heal cap (% max HP)", Config.VAMPIRIC_MAX_HEAL_PERCENT, 0.08D, 0.0D, 1.0D));
    }

    /**
     * The HP threshold is a fraction of health bounded to 0.05–0.9. With the default 0.3, the mob
     * is at 30% HP or lower when the threshold is met.
     */
    private static void addBerserk(ConfigBuilder builder, ConfigEntryBuilder eb, boolean ru) {
        ConfigCategory c = cat(builder, eb, ru, "Берсерк", "Berserk",
                ru ? "§cПри низком ХП сдерживающие цепи разрываются, открывая разломы ярости и усиливая моба. XP +25%"
                        : "§cAt low HP its restraining chains shatter, exposing rage rifts and empowering the mob. XP +25%");
        c.addEntry(bool(eb, ru, "Включено", "Enabled", Config.BERSERK_ENABLED, true));
        c.addEntry(weight(eb, ru, Config.BERSERK_CHANCE, 0.1));
        c.addEntry(dbl(eb, ru, "Порог ХП (доля)", "HP threshold (fraction)", Config.BERSERK_THRESHOLD, 0.3D, 0.05D, 0.9D));
        c.addEntry(dbl(eb, ru, "Бонус скорости", "Speed bonus", Config.BERSERK_SPEED_BONUS, 0.5D, 0.0D, 5.0D));
        c.addEntry(dbl(eb, ru, "Бонус урона", "Damage bonus", Config.BERSERK_DAMAGE_BONUS, 0.5D, 0.0D, 5.0D));
    }

    /**
     * The defaults mirror the description: 4 hits at 0.5 absorption, then 0.15 absorption and a
     * 0.1 speed bonus after cracking.
     */
    private static void addArmored(ConfigBuilder builder, ConfigEntryBuilder eb, boolean ru) {
        ConfigCategory c = cat(builder, eb, ru, "Броня", "Armored",
                ru ? "§9Первые 4 удара или попадания снарядов: поглощение 50%. После треска: 15% и +10% скорости. XP +30%"
                        : "§9First 4 melee or projectile hits: 50% absorption. After cracking: 15% and +10% speed. XP +30%");
        c.addEntry(bool(eb, ru, "Включено", "Enabled", Config.ARMORED_ENABLED, true));
        c.addEntry(weight(eb, ru, Config.ARMORED_CHANCE, 0.1));
        c.addEntry(dbl(eb, ru, "Поглощение до треска", "Absorption before crack", Config.ARMORED_ABSORB_PERCENT, 0.5D, 0.0D, 0.9D));
        // The number of absorbed hits is bounded to 1–30.
        c.addEntry(integer(eb, ru, "Прочность брони (удары)", "Armor durability (hits)", Config.ARMORED_DURABILITY_HITS, 4, 1, 30));
        c.addEntry(dbl(eb, ru, "Поглощение после треска", "Absorption after crack", Config.ARMORED_CRACKED_ABSORB_PERCENT, 0.15D, 0.0D, 0.9D));
        c.addEntry(dbl(eb, ru, "Скорость после треска", "Speed after crack", Config.ARMORED_CRACKED_SPEED_BONUS, 0.1D, 0.0D, 2.0D));
    }

    /**
     * The fuse is bounded to 1–60 ticks; the default of 16 ticks is 0.8 seconds.
     */
    private static void addExplosive(ConfigBuilder builder, ConfigEntryBuilder eb, boolean ru) {
        ConfigCategory c = cat(builder, eb, ru, "Взрывной", "Explosive",
                ru ? "§cНестабильное ядро ведёт отсчёт до настоящего взрыва, который задевает только игроков. XP +20%"
                        : "§cAn unstable core counts down to a real explosion that affects players only. XP +20%");
        c.addEntry(bool(eb, ru, "Включено", "Enabled", Config.EXPLOSIVE_ENABLED, true));
        c.addEntry(weight(eb, ru, Config.EXPLOSIVE_CHANCE, 0.07));
        c.addEntry(dbl(eb, ru, "Сила взрыва", "Explosion power", Config.EXPLOSIVE_POWER, 2.0D, 0.5D, 6.0D));
        c.addEntry(integer(eb, ru, "Задержка взрыва (тики)", "Explosion delay (ticks)", Config.EXPLOSIVE_FUSE_TICKS, 16, 1, 60));
    }

    /**
     * The model scale is bounded to 1.0–2.0, so it can only keep or enlarge size. The default 1.2
     * is 20% larger.
     */
    private static void addBloated(ConfigBuilder builder, ConfigEntryBuilder eb, boolean ru) {
        ConfigCategory c = cat(builder, eb, ru, "Раздутый", "Bloated",
                ru ? "§aДышащие ядовитые мембраны сжимаются от удара. Моб крупнее, получает +60% ХП и сопротивление отбрасыванию. XP +40%"
                        : "§aBreathing toxic membranes compress on impact. The mob is larger, gains +60% HP and knockback resistance. XP +40%");
        c.addEntry(bool(eb, ru, "Включено", "Enabled", Config.BLOATED_ENABLED, true));
        c.addEntry(weight(eb, ru, Config.BLOATED_CHANCE, 0.08));
        c.addEntry(dbl(eb, ru, "Масштаб модели", "Model scale", Config.BLOATED_SCALE, 1.2D, 1.0D, 2.0D));
        c.addEntry(dbl(eb, ru, "Бонус ХП", "Health bonus", Config.BLOATED_HEALTH_BONUS, 0.6D, 0.0D, 5.0D));
        c.addEntry(dbl(eb, ru, "Сопротивление отбрасыванию", "Knockback resistance", Config.BLOATED_KNOCKBACK_RESISTANCE, 0.5D, 0.0D, 1.0D));
    }

    /**
     * Dodge distance is in blocks, bounded to 0.1–2.0.
     */
    private static void addElusive(ConfigBuilder builder, ConfigEntryBuilder eb, boolean ru) {
        ConfigCategory c = cat(builder, eb, ru, "Уклонение", "Elusive",
                ru ? "§bОставляет копии собственной модели и безопасно смещается после 3–5 ударов. XP +25%"
                        : "§bLeaves copies of its own model and safely shifts after 3–5 hits. XP +25%");
        c.addEntry(bool(eb, ru, "Включено", "Enabled", Config.ELUSIVE_ENABLED, true));
        c.addEntry(weight(eb, ru, Config.ELUSIVE_CHANCE, 0.08));
        // The minimum and maximum hit counts are separate fields, each checked only against 1–20
        // and not against each other.
        c.addEntry(integer(eb, ru, "Ударов до уклонения (мин)", "Hits before dodge (min)", Config.ELUSIVE_HITS_MIN, 3, 1, 20));
        c.addEntry(integer(eb, ru, "Ударов до уклонения (макс)", "Hits before dodge (max)", Config.ELUSIVE_HITS_MAX, 5, 1, 20));
        c.addEntry(dbl(eb, ru, "Радиус уклонения (блоки)", "Dodge radius (blocks)", Config.ELUSIVE_DODGE_DISTANCE, 0.5D, 0.1D, 2.0D));
    }

    /**
     * The single reflect fraction defaults to 0.2, which is the 20% in the description.
     */
    private static void addThorns(ConfigBuilder builder, ConfigEntryBuilder eb, boolean ru) {
        ConfigCategory c = cat(builder, eb, ru, "Шипы", "Thorns",
                ru ? "§2Настоящие шипы отражают 20% исходного урона до поглощения бронёй. XP +20%"
                        : "§2Physical body spikes reflect 20% of raw damage before armor absorption. XP +20%");
        c.addEntry(bool(eb, ru, "Включено", "Enabled", Config.THORNS_ENABLED, true));
        c.addEntry(weight(eb, ru, Config.THORNS_CHANCE, 0.1));
        c.addEntry(dbl(eb, ru, "Отражение (доля)", "Reflect (fraction)", Config.THORNS_REFLECT_PERCENT, 0.2D, 0.0D, 1.0D));
    }

    /**
     * The cooldown bounds are independent fields of 20–1200 ticks. The defaults of 120–180 ticks
     * are 6–9 seconds.
     */
    private static void addPouncer(ConfigBuilder builder, ConfigEntryBuilder eb, boolean ru) {
        ConfigCategory c = cat(builder, eb, ru, "Прыгун", "Pouncer",
                ru ? "§bКогтистые опоры сжимаются у земли перед броском и оставляют две дуги в полёте. XP +20%"
                        : "§bGround claws compress before the pounce and leave two arcing trails through the leap. XP +20%");
        c.addEntry(bool(eb, ru, "Включено", "Enabled", Config.POUNCER_ENABLED, true));
        c.addEntry(weight(eb, ru, Config.POUNCER_CHANCE, 0.08));
        c.addEntry(integer(eb, ru, "Перезарядка (мин. тики)", "Cooldown (min ticks)", Config.POUNCER_COOLDOWN_MIN, 120, 20, 1200));
        c.addEntry(integer(eb, ru, "Перезарядка (макс. тики)", "Cooldown (max ticks)", Config.POUNCER_COOLDOWN_MAX, 180, 20, 1200));
        c.addEntry(dbl(eb, ru, "Сила прыжка вперёд", "Horizontal leap power", Config.POUNCER_HORIZONTAL_POWER, 1.05D, 0.1D, 3.0D));
        c.addEntry(dbl(eb, ru, "Сила прыжка вверх", "Vertical leap power", Config.POUNCER_VERTICAL_POWER, 0.52D, 0.1D, 1.5D));
    }

    /**
     * The cooldown bounds allow 40–1200 ticks; the defaults of 160–240 ticks are 8–12 seconds.
     */
    private static void addCursed(ConfigBuilder builder, ConfigEntryBuilder eb, boolean ru) {
        ConfigCategory c = cat(builder, eb, ru, "Проклятый", "Cursed",
                ru ? "§5Высокое проклятое око выпускает быструю самонаводящуюся руну: слабость, замедление или тьма. XP +30%"
                        : "§5A raised cursed eye launches a fast homing rune: weakness, slowness or darkness. XP +30%");
        c.addEntry(bool(eb, ru, "Включено", "Enabled", Config.CURSED_ENABLED, true));
        c.addEntry(weight(eb, ru, Config.CURSED_CHANCE, 0.07));
        c.addEntry(integer(eb, ru, "Перезарядка (мин. тики)", "Cooldown (min ticks)", Config.CURSED_COOLDOWN_MIN, 160, 40, 1200));
        c.addEntry(integer(eb, ru, "Перезарядка (макс. тики)", "Cooldown (max ticks)", Config.CURSED_COOLDOWN_MAX, 240, 40, 1200));
        c.addEntry(dbl(eb, ru, "Скорость проклятия", "Curse speed", Config.CURSED_PROJECTILE_SPEED, 0.34D, 0.05D, 1.0D));
    }

    /**
     * The ally cap defaults to 16, the same figure quoted in the description, and the field allows
     * up to 128. The aura radius is bounded to 2–32.
     */
    private static void addLeader(ConfigBuilder builder, ConfigEntryBuilder eb, boolean ru) {
        ConfigCategory c = cat(builder, eb, ru, "Вожак", "Leader",
                ru ? "§6Воксельная корона следует за головой и усиливает до 16 ближайших союзников, включая боссов. XP +35%"
                        : "§6A voxel crown follows the head and empowers up to 16 nearest allies, including bosses. XP +35%");
        c.addEntry(bool(eb, ru, "Включено", "Enabled", Config.LEADER_ENABLED, true));
        c.addEntry(weight(eb, ru, Config.LEADER_CHANCE, 0.06));
        c.addEntry(dbl(eb, ru, "Радиус ауры", "Aura radius", Config.LEADER_AURA_RADIUS, 8.0D, 2.0D, 32.0D));
        c.addEntry(dbl(eb, ru, "Бонус урона союзникам", "Ally damage bonus", Config.LEADER_DAMAGE_BONUS, 0.15D, 0.0D, 2.0D));
        c.addEntry(dbl(eb, ru, "Бонус скорости союзникам", "Ally speed bonus", Config.LEADER_SPEED_BONUS, 0.1D, 0.0D, 2.0D));
        c.addEntry(integer(eb, ru, "Максимум усиленных мобов", "Maximum buffed mobs", Config.LEADER_MAX_ALLIES, 16, 1, 128));
    }

    /**
     * The golden chance uses the generic "Chance (0–1)" label from chance(). The default of 0.01
     * is the 1% in the description, and the default XP multiplier of 4.0 is the ×4.
     */
    private static void addGolden(ConfigBuilder builder, ConfigEntryBuilder eb, boolean ru) {
        ConfigCategory c = cat(builder, eb, ru, "Золотой", "Golden",
                ru ? "§6Прозрачная золотая оболочка испускает визуальные сферы опыта и раскалывается при смерти. XP ×4, шанс 1%."
                        : "§6A translucent golden shell emits visual XP orbs and shatters on death. XP ×4, 1% chance.");
        c.addEntry(bool(eb, ru, "Включено", "Enabled", Config.GOLDEN_ENABLED, true));
        c.addEntry(chance(eb, ru, Config.GOLDEN_CHANCE, 0.01D));
        c.addEntry(dbl(eb, ru, "Множитель XP", "XP multiplier", Config.GOLDEN_XP_MULTIPLIER, 4.0D, 1.0D, 20.0D));
    }

    /**
     * The defaults reproduce the description over a full set of 4 stacks: 4 × 0.025 = 0.10 size, 4
     * × 0.075 = 0.30 HP, 4 × 0.1 = 0.4 knockback resistance. The interval of 120 ticks is 6
     * seconds.
     */
    private static void addBloatedLeader(ConfigBuilder builder, ConfigEntryBuilder eb, boolean ru) {
        ConfigCategory c = cat(builder, eb, ru, "Раздутый король", "Bloated King",
                ru ? "§aЖивой орган каждые 6 секунд навсегда усиливает ближайших не-боссов. Каждый из 4 стаков: +2,5% размера, +7,5% ХП и +10% сопротивления отбрасыванию. XP +65%"
                        : "§aA living organ permanently grows nearby non-boss mobs every 6 seconds. Each of 4 stacks: +2.5% size, +7.5% HP and +10% knockback resistance. XP +65%");
        c.addEntry(bool(eb, ru, "Включено", "Enabled", Config.BLOATED_LEADER_ENABLED, true));
        c.addEntry(weight(eb, ru, Config.BLOATED_LEADER_CHANCE, 0.04));
        c.addEntry(dbl(eb, ru, "Радиус роста", "Growth radius", Config.BLOATED_LEADER_RADIUS, 8.0D, 2.0D, 32.0D));
        c.addEntry(integer(eb, ru, "Интервал роста (тики)", "Growth interval (ticks)", Config.BLOATED_LEADER_INTERVAL_TICKS, 120, 20, 1200));
        c.addEntry(integer(eb, ru, "Максимум стаков роста", "Maximum growth stacks", Config.BLOATED_LEADER_MAX_STACKS, 4, 1, 12));
        c.addEntry(integer(eb, ru, "Целей за импульс", "Targets per pulse", Config.BLOATED_LEADER_MAX_TARGETS, 16, 1, 128));
        c.addEntry(dbl(eb, ru, "Размер за стак", "Scale per stack", Config.BLOATED_LEADER_SCALE_PER_STACK, 0.025D, 0.0D, 0.25D));
        c.addEntry(dbl(eb, ru, "ХП за стак", "Health per stack", Config.BLOATED_LEADER_HEALTH_PER_STACK, 0.075D, 0.0D, 1.0D));
        c.addEntry(dbl(eb, ru, "Сопротивление отбрасыванию за стак", "Knockback resistance per stack", Config.BLOATED_LEADER_KNOCKBACK_PER_STACK, 0.1D, 0.0D, 1.0D));
    }

    /**
     * The default cooldown of 180–260 ticks is the 9–13 seconds in the description, and a windup
     * of 20 ticks is the one-second delay before the bite.
     */
    private static void addMonster(ConfigBuilder builder, ConfigEntryBuilder eb, boolean ru) {
        ConfigCategory c = cat(builder, eb, ru, "Монстр", "Monster",
                ru ? "§cЖивая пасть на груди раз в 9–13 секунд затягивает игроков и через секунду кусает. Укус является обычной атакой моба и блокируется щитом. +15% ХП, XP +45%"
                        : "§cA living chest maw pulls players inward every 9–13 seconds, then bites after one second. The bite is a normal mob attack and can be blocked. +15% HP, XP +45%");
        c.addEntry(bool(eb, ru, "Включено", "Enabled", Config.MONSTER_ENABLED, true));
        c.addEntry(weight(eb, ru, Config.MONSTER_CHANCE, 0.05));
        c.addEntry(dbl(eb, ru, "Бонус ХП", "Health bonus", Config.MONSTER_HEALTH_BONUS, 0.15D, 0.0D, 5.0D));
        c.addEntry(integer(eb, ru, "Перезарядка (мин. тики)", "Cooldown (min ticks)", Config.MONSTER_COOLDOWN_MIN, 180, 40, 1200));
        c.addEntry(integer(eb, ru, "Перезарядка (макс. тики)", "Cooldown (max ticks)", Config.MONSTER_COOLDOWN_MAX, 260, 40, 1200));
        c.addEntry(integer(eb, ru, "Подготовка укуса (тики)", "Bite windup (ticks)", Config.MONSTER_WINDUP_TICKS, 20, 8, 80));
        c.addEntry(dbl(eb, ru, "Радиус притягивания", "Pull radius", Config.MONSTER_PULL_RADIUS, 7.0D, 2.0D, 24.0D));
        c.addEntry(dbl(eb, ru, "Сила притягивания", "Pull strength", Config.MONSTER_PULL_STRENGTH, 0.11D, 0.01D, 0.5D));
        c.addEntry(dbl(eb, ru, "Радиус укуса", "Bite radius", Config.MONSTER_BITE_RADIUS, 2.5D, 0.5D, 8.0D));
        c.addEntry(dbl(eb, ru, "Множитель урона укуса", "Bite damage multiplier", Config.MONSTER_BITE_DAMAGE_MULTIPLIER, 0.6D, 0.0D, 5.0D));
    }

    // ── helpers ──

    private static ConfigCategory cat(ConfigBuilder builder, ConfigEntryBuilder eb, boolean ru, String ruName, String enName, String desc) {
        // The colour is matched on the exact English name passed by each add method. Example:
        // "Bloated King" gives GREEN. A new category whose name is not listed, or is spelled
        // differently, falls back to WHITE.
        ChatFormatting color = switch (enName) {
            case "Elite" -> ChatFormatting.LIGHT_PURPLE;
            case "Second Life", "Bloated", "Thorns", "Bloated King" -> ChatFormatting.GREEN;
            case "Vampiric" -> ChatFormatting.DARK_RED;
            case "Berserk", "Explosive", "Monster" -> ChatFormatting.RED;
            case "Armored" -> ChatFormatting.BLUE;
            case "Elusive", "Pouncer" -> ChatFormatting.AQUA;
            case "Cursed" -> ChatFormatting.DARK_PURPLE;
            case "Leader", "Golden" -> ChatFormatting.GOLD;
            default -> ChatFormatting.WHITE;
        };
        // The title shows the Russian or English name according to ru. The desc argument is
        // already language-chosen by the caller and is used as given.
        ConfigCategory c = builder.getOrCreateCategory(
                Component.literal("◆ " + (ru ? ruName : enName)).withStyle(color, ChatFormatting.BOLD));
        // Every modifier category starts with its description entry, so the editable fields always
        // appear beneath it.
        c.addEntry(eb.startTextDescription(Component.literal(desc)).build());
        return c;
    }

    /**
     * Shared by all toggles. The current value comes from the spec, the default only feeds the
     * reset button, and the save consumer writes straight into the same spec value.
     */
    private static AbstractConfigListEntry<?> bool(ConfigEntryBuilder eb, boolean ru, String ruL, String enL,
                                                   ModConfigSpec.BooleanValue val, boolean def) {
        return eb.startBooleanToggle(Component.literal(ru ? ruL : enL), val.get())
                .setDefaultValue(def)
                .setSaveConsumer(val::set)
                .build();
    }

    /**
     * Same pattern for decimal fields, with min and max bounding what the field accepts. The
     * spec's own range is not consulted, so the two must be kept aligned by hand.
     */
    private static AbstractConfigListEntry<?> dbl(ConfigEntryBuilder eb, boolean ru, String ruL, String enL,
                                                   ModConfigSpec.DoubleValue val, double def, double min, double max) {
        return eb.startDoubleField(Component.literal(ru ? ruL : enL), val.get())
                .setDefaultValue(def).setMin(min).setMax(max)
                .setSaveConsumer(val::set)
                .build();
    }

    /**
     * Integer counterpart of dbl(), used for tick counts, hit counts and caps.
     */
    private static AbstractConfigListEntry<?> integer(ConfigEntryBuilder eb, boolean ru, String ruL, String enL,
                                                       ModConfigSpec.IntValue val, int def, int min, int max) {
        return eb.startIntField(Component.literal(ru ? ruL : enL), val.get())
                .setDefaultValue(def).setMin(min).setMax(max)
                .setSaveConsumer(val::set)
                .build();
    }

    /**
     * Identical to chanceNamed() and weight() except for the label; this variant always shows the
     * fixed "Chance (0–1)" text.
     */
    private static AbstractConfigListEntry<?> chance(ConfigEntryBuilder eb, boolean ru,
                                                      ModConfigSpec.DoubleValue val, double def) {
        return eb.startDoubleField(Component.literal(ru ? "Шанс (0–1)" : "Chance (0–1)"), val.get())
                .setDefaultValue(def).setMin(0.0D).setMax(1.0D)
                .setSaveConsumer(val::set)
                .build();
    }

    /**
     * Like chance(), but the caller supplies the label, as Elite does for its promotion chance.
     */
    private static AbstractConfigListEntry<?> chanceNamed(ConfigEntryBuilder eb, boolean ru, String ruL, String enL,
                                                           ModConfigSpec.DoubleValue val, double def) {
        return eb.startDoubleField(Component.literal(ru ? ruL : enL), val.get())
                .setDefaultValue(def).setMin(0.0D).setMax(1.0D)
                .setSaveConsumer(val::set)
                .build();
    }

    /**
     * Used for the ordinary modifiers. It differs from chance() only in its "Selection weight
     * (0–1)" label, and it keeps the same 0–1 bounds.
     */
    private static AbstractConfigListEntry<?> weight(ConfigEntryBuilder eb, boolean ru,
                                                      ModConfigSpec.DoubleValue val, double def) {
        return eb.startDoubleField(Component.literal(ru ? "Вес выбора (0–1)" : "Selection weight (0–1)"), val.get())
                .setDefaultValue(def).setMin(0.0D).setMax(1.0D)
                .setSaveConsumer(val::set)
                .build();
    }

    /**
     * Normalises a stored language code for the selectors. Example: null or "  " gives "en", and
     * "EN" gives "en". Surrounding spaces in a non-blank value are kept, so " ru" stays " ru".
     */
    private static String safeStr(String v, String fallback) {
        if (v == null || v.isBlank()) return fallback;
        return v.toLowerCase();
    }
}

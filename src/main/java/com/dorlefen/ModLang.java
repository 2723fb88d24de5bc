/*
 * Supplies English or Russian display strings and chat colours for modifiers, choosing the
 * language from config values on each call. Modifier names follow NAME_LANGUAGE through isRussian,
 * while GUI text and descriptions follow CLIENT_LANGUAGE through clientRussian, so the two can
 * differ. Every table lookup falls back to the key it was given when no entry exists. Description
 * and colour lookups are keyed by the modifier tags used in ModItems, such as "SecondLife".
 */
package com.dorlefen;

import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;

public class ModLang {
    /**
     * Name tables are keyed by display-style names with spaces, such as "Second Life" and "Bloated
     * King", not by the compact tags. Map.ofEntries builds an immutable map and throws during
     * class initialization if a key is repeated, so a duplicate added here makes the whole class
     * unusable.
     */
    private static final Map<String, String> EN = Map.ofEntries(
            Map.entry("Elite", "Elite"), Map.entry("Second Life", "Second Life"), Map.entry("Vampiric", "Vampiric"),
            Map.entry("Berserk", "Berserk"), Map.entry("Armored", "Armored"), Map.entry("Explosive", "Explosive"),
            Map.entry("Bloated", "Bloated"), Map.entry("Elusive", "Elusive"), Map.entry("Thorns", "Thorns"),
            Map.entry("Pouncer", "Pouncer"), Map.entry("Cursed", "Cursed"), Map.entry("Leader", "Leader"),
            Map.entry("Golden", "Golden"), Map.entry("Bloated King", "Bloated King"), Map.entry("Monster", "Monster")
    );
    /**
     * Should hold the same keys as EN; a key missing here makes modifier return the key itself
     * when Russian is selected.
     */
    private static final Map<String, String> RU = Map.ofEntries(
            Map.entry("Elite", "Элита"), Map.entry("Second Life", "Вторая жизнь"), Map.entry("Vampiric", "Вампиризм"),
            Map.entry("Berserk", "Берсерк"), Map.entry("Armored", "Броня"), Map.entry("Explosive", "Взрывной"),
            Map.entry("Bloated", "Раздутый"), Map.entry("Elusive", "Уклонение"), Map.entry("Thorns", "Шипы"),
            Map.entry("Pouncer", "Прыгун"), Map.entry("Cursed", "Проклятый"), Map.entry("Leader", "Вожак"),
            Map.entry("Golden", "Золотой"), Map.entry("Bloated King", "Раздутый король"), Map.entry("Monster", "Монстр")
    );


    /**
     * Keyed by the tags from ModItems.BY_TAG, so description can take a modifier tag directly; the
     * same duplicate-key rule applies as for the name tables.
     */
    private static final Map<String, String> EN_DESCRIPTIONS = Map.ofEntries(
            Map.entry("Elite", "A rising purple-gold anime aura marks a promoted mob with +20% health and extra experience."),
            Map.entry("SecondLife", "Revives once with brief protection and a surge of speed."),
            Map.entry("Vampiric", "Spectral fangs draw blood and restore health from damage dealt."),
            Map.entry("Berserk", "At low health, its restraining chains shatter and expose rage rifts."),
            Map.entry("Armored", "Strong armor cracks after several hits, trading protection for speed."),
            Map.entry("Explosive", "After death, warns and detonates against players without harming other mobs or blocks."),
            Map.entry("Bloated", "Living growth pods and veins cover a larger body with +60% health and knockback resistance."),
            Map.entry("Elusive", "Safely dodges 0.5 blocks after a random 3–5 direct hits."),
            Map.entry("Thorns", "Reflects part of direct melee damage back to the attacker."),
            Map.entry("Pouncer", "Ground claws compress before a powerful leap toward its target."),
            Map.entry("Cursed", "A cursed eye launches a tethered rune: weakness, slowness or darkness."),
            Map.entry("Leader", "A voxel jeweled crown sends ground commands that strengthen nearby hostile mobs."),
            Map.entry("Golden", "A rare golden shell shatters on death and greatly increases experience."),
            Map.entry("BloatedLeader", "A royal growth organ permanently mutates nearby non-boss mobs up to four times."),
            Map.entry("Monster", "A chest maw drags players inward before snapping shut with a shieldable bite.")
    );

    /**
     * Parallel to EN_DESCRIPTIONS; a tag absent here shows the raw tag in Russian mode rather than
     * the English text.
     */
    private static final Map<String, String> RU_DESCRIPTIONS = Map.ofEntries(
            Map.entry("Elite", "Восходящая фиолетово-золотая аниме-аура отмечает элитного моба: +20% здоровья и больше опыта."),
            Map.entry("SecondLife", "Один раз воскрешает моба, ненадолго защищая и ускоряя его."),
            Map.entry("Vampiric", "Призрачные клыки вытягивают кровь и восстанавливают здоровье от урона."),
            Map.entry("Berserk", "При низком здоровье сдерживающие цепи разрываются, открывая разломы ярости."),
            Map.entry("Armored", "Прочная броня трескается после нескольких ударов, меняя защиту на скорость."),
            Map.entry("Explosive", "После смерти предупреждает и взрывается, задевая игроков, но не других мобов и блоки."),
            Map.entry("Bloated", "Живые наросты и жилы покрывают крупное тело с +60% здоровья и защитой от отбрасывания."),
            Map.entry("Elusive", "Безопасно уклоняется на 0,5 блока после случайных 3–5 ударов."),
            Map.entry("Thorns", "Возвращает атакующему часть прямого урона в ближнем бою."),
            Map.entry("Pouncer", "Когтистые опоры сжимаются перед мощным прыжком к цели."),
            Map.entry("Cursed", "Проклятое око выпускает связанную руну: слабость, замедление или тьма."),
            Map.entry("Leader", "Воксельная корона с самоцветами посылает наземные приказы ближайшим враждебным мобам."),
            Map.entry("Golden", "Редкая золотая оболочка раскалывается при смерти и сильно увеличивает опыт."),
            Map.entry("BloatedLeader", "Королевский орган роста навсегда мутирует ближайших не-боссов до четырёх раз."),
            Map.entry("Monster", "Пасть на груди затягивает игроков и захлопывается обычным блокируемым щитом укусом.")
    );

    /**
     * Reads the config value on every call rather than caching it, so a changed setting applies to
     * the next lookup.
     */
    public static boolean isRussian() {
        String lang = Config.NAME_LANGUAGE.get();
        // An unset value means English.
        if (lang == null) {
            return false;
        }
        // Case-insensitive prefix test: "ru", "RU" and "ru_ru" all select Russian, anything else
        // selects English. Locale.ROOT keeps the lowercasing independent of the JVM's default
        // locale.
        return lang.toLowerCase(Locale.ROOT).startsWith("ru");
    }

    /**
     * Example: with Russian selected, "Vampiric" returns the RU entry, while an unknown key such
     * as "Foo" comes back as "Foo". A null key throws, since maps built by Map.ofEntries reject
     * null lookups.
     */
    public static String modifier(String key) {
        Map<String, String> map = isRussian() ? RU : EN;
        return map.getOrDefault(key, key);
    }

    /**
     * Same rule as isRussian, but read from the client-side setting, which governs GUI and
     * description text.
     */
    public static boolean clientRussian() {
        String lang = Config.CLIENT_LANGUAGE.get();
        if (lang == null) return false;
        return lang.toLowerCase(Locale.ROOT).startsWith("ru");
    }

    /**
     * Callers pass both translations inline instead of using a table; only the client language
     * decides which one is returned.
     */
    public static String gui(String en, String ru) {
        return clientRussian() ? ru : en;
    }

    /**
     * Unknown tags return the tag itself, so a new modifier without an entry shows its tag as its
     * description.
     */
    public static String description(String tag) {
        Map<String, String> map = clientRussian() ? RU_DESCRIPTIONS : EN_DESCRIPTIONS;
        return map.getOrDefault(tag, tag);
    }

    public static ChatFormatting color(String tag) {
        // Switching on a String needs a non-null tag, otherwise a NullPointerException is thrown;
        // unlisted tags get WHITE. Leader and Golden both map to GOLD, so colour alone does not
        // tell them apart.
        return switch (tag) {
            case "Elite" -> ChatFormatting.LIGHT_PURPLE;
            case "Vampiric" -> ChatFormatting.DARK_RED;
            case "Berserk", "Explosive", "Monster" -> ChatFormatting.RED;
            case "Armored" -> ChatFormatting.BLUE;
            case "SecondLife", "Bloated", "Thorns", "BloatedLeader" -> ChatFormatting.GREEN;
            case "Elusive", "Pouncer" -> ChatFormatting.AQUA;
            case "Cursed" -> ChatFormatting.DARK_PURPLE;
            case "Leader" -> ChatFormatting.GOLD;
            case "Golden" -> ChatFormatting.GOLD;
            default -> ChatFormatting.WHITE;
        };
    }
}

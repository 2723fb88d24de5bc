/*
 * Declares the mod's items and its creative tab through deferred registers under the "dorlefen"
 * namespace. Plain visual items live only in their own fields. Each modifier item instead goes
 * through the private register helper, which builds a ModifierItem carrying a string tag and
 * records it in BY_TAG. The tab lists exactly the BY_TAG entries, and tagOf maps a stack back to
 * its tag. The public register(IEventBus) must be called with the mod event bus so both registers
 * take part in registration.
 */
package com.dorlefen;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {
    /**
     * ITEMS must stay declared above every field that registers through it, because static fields
     * initialize top to bottom and an earlier use would see null.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("dorlefen");
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "dorlefen");
    /**
     * Tag-to-item table filled as the modifier fields below initialize. A LinkedHashMap keeps
     * insertion order, so the tab lists modifiers from ELITE through MONSTER in field order. It
     * must stay declared above those fields or register would hit a null map.
     */
    public static final Map<String, DeferredItem<Item>> BY_TAG = new LinkedHashMap<>();

    /**
     * Visual items are registered as bare Item instances and never enter BY_TAG, so they stay out
     * of the creative tab and tagOf returns null for them; MOD_ICON also supplies the tab icon.
     */
    public static final DeferredItem<Item> MOD_ICON = ITEMS.registerItem("mod_icon", Item::new);
    public static final DeferredItem<Item> ARMORED_SHIELD_VISUAL = ITEMS.registerItem("armored_shield_visual", Item::new);
    public static final DeferredItem<Item> ARMORED_SHIELD_CRACKED_VISUAL = ITEMS.registerItem("armored_shield_cracked_visual", Item::new);
    public static final DeferredItem<Item> SECOND_LIFE_CORE_VISUAL = ITEMS.registerItem("second_life_core_visual", Item::new);
    public static final DeferredItem<Item> EXPLOSIVE_CORE_VISUAL = ITEMS.registerItem("explosive_core_visual", Item::new);
    public static final DeferredItem<Item> VAMPIRIC_FANGS_VISUAL = ITEMS.registerItem("vampiric_fangs_visual", Item::new);
    public static final DeferredItem<Item> BERSERK_CHAIN_LINK_VISUAL = ITEMS.registerItem("berserk_chain_link_visual", Item::new);
    public static final DeferredItem<Item> BLOATED_MEMBRANE_VISUAL = ITEMS.registerItem("bloated_membrane_visual", Item::new);
    public static final DeferredItem<Item> POUNCER_CLAW_VISUAL = ITEMS.registerItem("pouncer_claw_visual", Item::new);
    public static final DeferredItem<Item> ELITE_FRAME_PLATE_VISUAL = ITEMS.registerItem("elite_frame_plate_visual", Item::new);
    public static final DeferredItem<Item> CURSED_CRYSTAL_BODY_VISUAL = ITEMS.registerItem("cursed_crystal_body_visual", Item::new);
    public static final DeferredItem<Item> CURSED_EYE_VISUAL = ITEMS.registerItem("cursed_eye_visual", Item::new);
    public static final DeferredItem<Item> CURSE_GLYPH_WEAKNESS_VISUAL = ITEMS.registerItem("curse_glyph_weakness_visual", Item::new);
    public static final DeferredItem<Item> CURSE_GLYPH_SLOWNESS_VISUAL = ITEMS.registerItem("curse_glyph_slowness_visual", Item::new);
    public static final DeferredItem<Item> CURSE_GLYPH_DARKNESS_VISUAL = ITEMS.registerItem("curse_glyph_darkness_visual", Item::new);
    public static final DeferredItem<Item> LEADER_COMMAND_GEM_VISUAL = ITEMS.registerItem("leader_command_gem_visual", Item::new);
    public static final DeferredItem<Item> GOLDEN_SHARD_VISUAL = ITEMS.registerItem("golden_shard_visual", Item::new);
    public static final DeferredItem<Item> MONSTER_UPPER_JAW_VISUAL = ITEMS.registerItem("monster_upper_jaw_visual", Item::new);
    public static final DeferredItem<Item> MONSTER_LOWER_JAW_VISUAL = ITEMS.registerItem("monster_lower_jaw_visual", Item::new);
    public static final DeferredItem<Item> BLOATED_LEADER_CORE_VISUAL = ITEMS.registerItem("bloated_leader_core_visual", Item::new);
    public static final DeferredItem<Item> BLOATED_LEADER_NODULE_VISUAL = ITEMS.registerItem("bloated_leader_nodule_visual", Item::new);

    public static final DeferredItem<Item> ELITE = register("modifier_elite", "Elite");
    public static final DeferredItem<Item> SECOND_LIFE = register("modifier_second_life", "SecondLife");
    public static final DeferredItem<Item> VAMPIRIC = register("modifier_vampiric", "Vampiric");
    public static final DeferredItem<Item> BERSERK = register("modifier_berserk", "Berserk");
    public static final DeferredItem<Item> ARMORED = register("modifier_armored", "Armored");
    public static final DeferredItem<Item> EXPLOSIVE = register("modifier_explosive", "Explosive");
    public static final DeferredItem<Item> BLOATED = register("modifier_bloated", "Bloated");
    public static final DeferredItem<Item> ELUSIVE = register("modifier_elusive", "Elusive");
    public static final DeferredItem<Item> THORNS = register("modifier_thorns", "Thorns");
    public static final DeferredItem<Item> POUNCER = register("modifier_pouncer", "Pouncer");
    public static final DeferredItem<Item> CURSED = register("modifier_cursed", "Cursed");
    public static final DeferredItem<Item> LEADER = register("modifier_leader", "Leader");
    public static final DeferredItem<Item> GOLDEN = register("modifier_golden", "Golden");
    public static final DeferredItem<Item> BLOATED_LEADER = register("modifier_bloated_leader", "BloatedLeader");
    public static final DeferredItem<Item> MONSTER = register("modifier_monster", "Monster");

    /**
     * Registers a ModifierItem under the given registry name and stores its holder under the tag.
     * For example, register("modifier_vampiric", "Vampiric") yields the item
     * dorlefen:modifier_vampiric, reachable from BY_TAG as "Vampiric". A repeated tag overwrites
     * the earlier map entry, dropping that item from the tab and from tagOf.
     */
    private static DeferredItem<Item> register(String name, String tag) {
        DeferredItem<Item> item = ITEMS.registerItem(name, props -> new ModifierItem(props, tag));
        BY_TAG.put(tag, item);
        return item;
    }

    /**
     * Declared after the modifier fields so BY_TAG is already filled. The icon and item-list
     * lambdas run only when the tab is built, by which time the holders can be resolved with
     * get().
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MODIFIERS_TAB = CREATIVE_TABS.register(
            "modifiers",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.dorlefen.modifiers"))
                    .icon(() -> new ItemStack(MOD_ICON.get()))
                    .displayItems((params, output) -> {
                        for (DeferredItem<Item> item : BY_TAG.values()) output.accept(item.get());
                    })
                    .build());

    /**
     * Attaches both registers to the mod event bus; without this call neither the items nor the
     * tab are registered and their holders cannot be resolved.
     */
    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);
    }

    /** Стабильный id-тег модификатора для предмета в стеке или null. */
    public static String tagOf(ItemStack stack) {
        // Null or empty stacks short-circuit to null before the item is read.
        if (stack == null || stack.isEmpty()) return null;
        var item = stack.getItem();
        // Linear scan over the modifier entries, comparing Item instances by identity. Registry
        // items are single shared instances, so == matches a stack's item to its holder, and the
        // first matching entry's tag is returned.
        for (var e : BY_TAG.entrySet()) {
            if (e.getValue().get() == item) return e.getKey();
        }
        // Reached for any item not registered through the modifier helper, including the visual
        // items.
        return null;
    }
}

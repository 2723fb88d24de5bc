/*
 * An item that carries a modifier tag string, fixed at construction, for other code to read
 * through getModifierTag. Its tooltip shows the tag's localized description in the tag's color,
 * followed by two usage lines in Russian or English, chosen by ModLang.
 */
package com.dorlefen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ModifierItem extends Item {

    /**
     * Key passed to ModLang for text and color, and returned unchanged by the getter.
     */
    private final String modifierTag;

    public ModifierItem(Properties properties, String modifierTag) {
        // Overrides any stack size in the given properties, so these items never stack.
        super(properties.stacksTo(1));
        this.modifierTag = modifierTag;
    }

    public String getModifierTag() {
        return modifierTag;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The language is chosen once per tooltip build, so all three lines use the same language.
        boolean ru = ModLang.clientRussian();
        tooltip.add(Component.literal("◆ " + ModLang.description(modifierTag))
                .withStyle(ModLang.color(modifierTag)));
        tooltip.add(Component.literal(ru
                ? "ПКМ по мобу — применить модификатор"
                : "Right-click a mob to apply the modifier").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal(ru
                ? "Только креатив · не тратится · обходит лимит"
                : "Creative only · not consumed · ignores the limit").withStyle(ChatFormatting.DARK_GRAY));
    }
}

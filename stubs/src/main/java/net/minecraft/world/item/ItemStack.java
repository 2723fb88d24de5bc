// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (the game is not available here).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null);

    /**
     * No count is kept; every stack here holds one item.
     */
    private final Item item;

    public ItemStack(ItemLike item) {
        this.item = item == null ? null : item.asItem();
    }

    public Item getItem() {
        return item;
    }

    public boolean isEmpty() {
        return item == null;
    }

    /** The name line (the item's translation key, as no language is loaded), then the item's own lines. */
    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        lines.add(Component.translatable(id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath()));
        item.appendHoverText(this, context, lines, flag);
        return lines;
    }

    @Override
    public String toString() {
        return isEmpty() ? "ItemStack(EMPTY)" : "ItemStack(" + BuiltInRegistries.ITEM.getKey(item) + ")";
    }
}

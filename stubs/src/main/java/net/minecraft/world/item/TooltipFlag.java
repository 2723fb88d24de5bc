// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag (the game is not available here).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    /** True when advanced tooltips (F3+H) are on. */
    boolean isAdvanced();
}

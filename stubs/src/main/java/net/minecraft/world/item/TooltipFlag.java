// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag (the game is not available here).
package net.minecraft.world.item;

public interface TooltipFlag {
    /** Plain tooltips (advanced ones, F3+H, are never on here). */
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}

// Stand-in for Minecraft's net.minecraft.world.level.border.WorldBorder (the game is not available here).
package net.minecraft.world.level.border;

import net.minecraft.world.phys.AABB;

/** A square border around a centre; the game's default size. */
public class WorldBorder {
    /**
     * Fixed here; the game's border can be moved and resized.
     */
    private final double centerX = 0.0D;
    private final double centerZ = 0.0D;
    private final double size = 5.9999968E7D;

    public boolean isWithinBounds(AABB box) {
        double half = size / 2.0D;
        return box.maxX > centerX - half && box.minX < centerX + half && box.maxZ > centerZ - half && box.minZ < centerZ + half;
    }
}

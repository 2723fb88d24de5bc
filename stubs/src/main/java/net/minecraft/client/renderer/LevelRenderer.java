// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer (the game is not available here).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LevelRenderer {
    private LevelRenderer() {
    }

    /** The stand-in world has no light sources: sky light 15 under open sky, else 0; block light 0. */
    public static int getLightColor(Level level, BlockPos pos) {
        return LightTexture.pack(0, level.canSeeSky(pos) ? 15 : 0);
    }
}

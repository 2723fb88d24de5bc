// Stand-in for Minecraft's net.minecraft.client.renderer.LightTexture (the game is not available here).
package net.minecraft.client.renderer;

/** Packed light: block light in bits 4..7, sky light in bits 20..23. */
public final class LightTexture {
    /** Block 15, sky 15: pack(15, 15). */
    public static final int FULL_BRIGHT = 0xF000F0;

    private LightTexture() {
    }

    public static int pack(int block, int sky) {
        return block << 4 | sky << 20;
    }
}

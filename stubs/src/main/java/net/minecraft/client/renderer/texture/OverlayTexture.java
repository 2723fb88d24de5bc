// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture (the game is not available here).
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** Overlay coordinates u = 0, v = 10 packed as u | v << 16: no hurt flash, no white flash. */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}

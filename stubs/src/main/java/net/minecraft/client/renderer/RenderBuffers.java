// Stand-in for Minecraft's net.minecraft.client.renderer.RenderBuffers (the game is not available here).
package net.minecraft.client.renderer;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public RenderBuffers() {
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }
}

// Stand-in for Minecraft's net.minecraft.client.gui.Font (the game is not available here).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** A fixed-width stand-in font: 6 pixels per character, 4 for a space. It records the text it draws. */
public class Font {
    public enum DisplayMode {
        SEE_THROUGH
    }

    /** One drawn text; position is the text origin (x, y, 0) after the matrix. */
    public record Text(String text, float x, float y, int color, boolean shadow, DisplayMode mode, Vector3f position) {
    }

    public final int lineHeight = 9;
    private final List<Text> texts = new ArrayList<>();

    public Font() {
    }

    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) width += text.charAt(i) == ' ' ? 4 : 6;
        return width;
    }

    /** Records the text and returns the x where it ends. */
    public int drawInBatch(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
            MultiBufferSource buffers, DisplayMode mode, int backgroundColor, int packedLight) {
        // Only records the text; nothing reaches the buffers, unlike the game's font.
        texts.add(new Text(text, x, y, color, shadow, mode, matrix.transformPosition(x, y, 0, new Vector3f())));
        return (int) (x + width(text));
    }

    /** Texts drawn since the last clear, in order. */
    public List<Text> texts() {
        return texts;
    }

    public void clear() {
        texts.clear();
    }
}

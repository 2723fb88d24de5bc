// Stand-in for Minecraft's net.minecraft.client.renderer.MultiBufferSource (the game is not available here).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Records every vertex it is given, grouped by render type, and counts endBatch calls. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<Vertex>> vertices = new LinkedHashMap<>();
        private int endBatchCount;

        public BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return new Recorder(vertices.computeIfAbsent(type, t -> new ArrayList<>()));
        }

        public void endBatch() {
            // Only counts; the recorded vertices stay, unlike the game, where endBatch draws and
            // empties the buffers.
            endBatchCount++;
        }

        /** Every vertex recorded since the last clear, by render type, in first-use order. */
        public Map<RenderType, List<Vertex>> vertices() {
            return vertices;
        }

        /** The vertices recorded for one render type (empty if none). */
        public List<Vertex> vertices(RenderType type) {
            return vertices.getOrDefault(type, List.of());
        }

        public int endBatchCount() {
            return endBatchCount;
        }

        /** Forgets all vertices and resets the endBatch count (the host calls it between frames). */
        public void clear() {
            vertices.clear();
            endBatchCount = 0;
        }

        /** One recorded vertex: position after transform, color, uv, packed overlay and light, normal. */
        public static final class Vertex {
            public final float x, y, z;
            public int red, green, blue, alpha;
            public float u, v;
            public int overlay, light;
            public float normalX, normalY, normalZ;

            Vertex(float x, float y, float z) {
                this.x = x;
                this.y = y;
                this.z = z;
            }

            @Override
            public String toString() {
                return "Vertex[" + x + ", " + y + ", " + z + " rgba " + red + "," + green + "," + blue + "," + alpha
                        + " light " + Integer.toHexString(light) + " overlay " + Integer.toHexString(overlay) + "]";
            }
        }

        /** Fills in the latest vertex of one render type's list. */
        private static final class Recorder implements VertexConsumer {
            private final List<Vertex> out;

            Recorder(List<Vertex> out) {
                this.out = out;
            }

            private Vertex current() {
                if (out.isEmpty()) throw new IllegalStateException("vertex element set before addVertex");
                return out.get(out.size() - 1);
            }

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                out.add(new Vertex(x, y, z));
                return this;
            }

            @Override
            public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                Vertex v = current();
                v.red = red;
                v.green = green;
                v.blue = blue;
                v.alpha = alpha;
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                current().u = u;
                current().v = v;
                return this;
            }

            @Override
            public VertexConsumer setUv1(int u, int v) {
                current().overlay = u | v << 16;
                return this;
            }

            @Override
            public VertexConsumer setUv2(int u, int v) {
                current().light = u | v << 16;
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                Vertex v = current();
                v.normalX = x;
                v.normalY = y;
                v.normalZ = z;
                return this;
            }
        }
    }
}

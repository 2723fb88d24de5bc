// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderDispatcher (the game is not available here).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import org.joml.Quaternionf;

/**
 * Draws each entity as one upright quad at the given offset, through the cutout type of its
 * texture as the game's mob renderers do, and records it.
 */
public class EntityRenderDispatcher {
    public record Rendered(Entity entity, double x, double y, double z, float yRot, float partialTick, int light) {
    }

    private final List<Rendered> rendered = new ArrayList<>();
    private final Quaternionf cameraOrientation = new Quaternionf();
    private final EntityRenderer<Entity> renderer = new EntityRenderer<>();

    public EntityRenderDispatcher() {
    }

    /** Host glue: takes the camera of the frame about to be drawn. */
    public void prepare(Camera camera) {
        cameraOrientation.set(camera.rotation());
    }

    /** The rotation of the camera last given to prepare (identity before that). */
    public Quaternionf cameraOrientation() {
        // A copy, unlike the game, which returns its own quaternion.
        return new Quaternionf(cameraOrientation);
    }

    public void render(Entity entity, double x, double y, double z, float yRot, float partialTick,
            PoseStack poseStack, MultiBufferSource buffers, int light) {
        rendered.add(new Rendered(entity, x, y, z, yRot, partialTick, light));

        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(renderer.getTextureLocation(entity)));
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        PoseStack.Pose pose = poseStack.last();
        float[][] corners = {{-0.5f, 0, 0, 1}, {0.5f, 0, 1, 1}, {0.5f, 1, 1, 0}, {-0.5f, 1, 0, 0}};
        for (float[] c : corners) {
            consumer.addVertex(pose, c[0], c[1], 0).setColor(255, 255, 255, 255).setUv(c[2], c[3])
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, 0, 0, 1);
        }
        poseStack.popPose();
    }

    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        // One renderer for every entity, unlike the game, which looks it up by entity type.
        return renderer;
    }

    /** Entities rendered since the last clear, in order. */
    public List<Rendered> rendered() {
        return rendered;
    }

    public void clear() {
        rendered.clear();
    }
}

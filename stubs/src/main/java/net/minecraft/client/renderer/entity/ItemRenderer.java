// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ItemRenderer (the game is not available here).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws each item as one flat textured quad (a unit square centred on the pose) and records it. */
public class ItemRenderer {
    public record Drawn(Item item, ItemDisplayContext context, int light, int seed) {
    }

    private final List<Drawn> drawn = new ArrayList<>();

    public ItemRenderer() {
    }

    public void renderStatic(ItemStack stack, ItemDisplayContext context, int light, int overlay,
            PoseStack poseStack, MultiBufferSource buffers, Level level, int seed) {
        if (stack.isEmpty()) return;
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Unlike the game, which draws an item without a registry lookup, an unregistered item
        // throws here.
        if (key == null) throw new IllegalStateException("item is not registered: " + stack.getItem());
        drawn.add(new Drawn(stack.getItem(), context, light, seed));

        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(
                key.getNamespace(), "textures/item/" + key.getPath() + ".png");
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
        PoseStack.Pose pose = poseStack.last();
        // Every item is one flat quad, whatever the display context, where the game draws the
        // item's model and applies the context's transform.
        float[][] corners = {{-0.5f, -0.5f, 0, 1}, {0.5f, -0.5f, 1, 1}, {0.5f, 0.5f, 1, 0}, {-0.5f, 0.5f, 0, 0}};
        for (float[] c : corners) {
            consumer.addVertex(pose, c[0], c[1], 0).setColor(255, 255, 255, 255).setUv(c[2], c[3])
                    .setOverlay(overlay).setLight(light).setNormal(pose, 0, 0, 1);
        }
    }

    /** Items drawn since the last clear, in order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    public void clear() {
        drawn.clear();
    }
}

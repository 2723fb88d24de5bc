// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer (the game is not available here).
package net.minecraft.client.renderer.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/** Knows the texture of the entities it draws: textures/entity/<type path>.png in the type's namespace. */
public class EntityRenderer<T extends Entity> {
    public ResourceLocation getTextureLocation(T entity) {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        return key == null
                ? ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/unknown.png")
                : ResourceLocation.fromNamespaceAndPath(key.getNamespace(), "textures/entity/" + key.getPath() + ".png");
    }
}

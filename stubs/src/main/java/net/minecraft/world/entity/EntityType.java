// Stand-in for Minecraft's net.minecraft.world.entity.EntityType (the game is not available here).
package net.minecraft.world.entity;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.level.Level;

/**
 * An entity kind as plain data: how to make one, its category, size, base attributes (living kinds
 * only), the experience it drops and the tags it is in.
 */
public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final Map<Holder<Attribute>, Double> attributes;
    private final int experience;
    private final Set<TagKey<EntityType<?>>> tags;

    public EntityType(EntityFactory<T> factory, MobCategory category, float width, float height,
                      Map<Holder<Attribute>, Double> attributes, int experience, Set<TagKey<EntityType<?>>> tags) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.attributes = attributes;
        this.experience = experience;
        this.tags = tags;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    /**
     * Membership is the fixed set given here; the game reads tags from the registry holder.
     */
    public boolean is(TagKey<EntityType<?>> tag) {
        return tags.contains(tag);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Map<Holder<Attribute>, Double> attributes() {
        return attributes;
    }

    public int experience() {
        return experience;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.AttributeInstance (the game is not available here).
package net.minecraft.world.entity.ai.attributes;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * One attribute of one entity: a base value and modifiers by id. The value is the base plus every
 * ADD_VALUE, then grown by each ADD_MULTIPLIED_BASE times that sum, then multiplied by (1 + amount)
 * for each ADD_MULTIPLIED_TOTAL, clamped to the attribute's range.
 */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private final Runnable onDirty;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<ResourceLocation> permanent = new HashSet<>();
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue, Runnable onDirty) {
        this.attribute = attribute;
        this.baseValue = baseValue;
        this.onDirty = onDirty;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
        onDirty.run();
    }

    public AttributeModifier getModifier(ResourceLocation id) {
        return modifiers.get(id);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        add(modifier);
    }

    /** Permanent modifiers are the ones the game saves with the entity. */
    public void addPermanentModifier(AttributeModifier modifier) {
        add(modifier);
        permanent.add(modifier.id());
    }

    private void add(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.id(), modifier);
        onDirty.run();
    }

    public boolean removeModifier(ResourceLocation id) {
        permanent.remove(id);
        boolean removed = modifiers.remove(id) != null;
        if (removed) onDirty.run();
        return removed;
    }

    /** What a save and reload of the entity loses: every modifier that is not permanent. */
    public void removeTransientModifiers() {
        modifiers.keySet().removeIf(id -> !permanent.contains(id));
        onDirty.run();
    }

    /**
     * Recomputed on every call; the game caches the value until a modifier or the base changes.
     */
    public double getValue() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_VALUE) base += m.amount();
        double value = base;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) value += base * m.amount();
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) value *= 1.0D + m.amount();
        return attribute.value().sanitizeValue(value);
    }
}

// Stand-in for Cloth Config's me.shedaniel.clothconfig2.api.AbstractConfigListEntry (the library is not available here).
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

/**
 * One row of a config screen: a label, a current value of type {@code T}, a default, a tooltip and
 * the consumer that receives the value when the screen is saved.
 */
public abstract class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private final Class<T> type;
    private T value;
    private final T defaultValue;
    private final List<Component> tooltip;
    private final Consumer<T> saveConsumer;

    protected AbstractConfigListEntry(Component fieldName, Class<T> type, T value, T defaultValue,
                                      List<Component> tooltip, Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.type = type;
        this.value = value;
        this.defaultValue = defaultValue;
        this.tooltip = List.copyOf(tooltip);
        this.saveConsumer = saveConsumer;
    }

    public Component getFieldName() {
        return fieldName;
    }

    public T getValue() {
        return value;
    }

    /** Sets the value as if typed into the field; it must be a non-null instance of the entry's type. */
    public void setValue(Object newValue) {
        if (!type.isInstance(newValue)) {
            throw new IllegalArgumentException("entry '" + fieldName.getString() + "' takes a "
                    + type.getSimpleName() + ", got " + newValue);
        }
        value = type.cast(newValue);
    }

    /** The default set by the builder, or null when none was set. */
    public T getDefaultValue() {
        return defaultValue;
    }

    public List<Component> getTooltip() {
        return tooltip;
    }

    /** Why the current value cannot be saved, or empty when it can. */
    public Optional<Component> getError() {
        return Optional.empty();
    }

    /** Hands the current value to the save consumer, if there is one. */
    public void save() {
        if (saveConsumer != null) {
            saveConsumer.accept(value);
        }
    }
}

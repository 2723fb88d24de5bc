// Stand-in for Cloth Config's double and integer field entries (the library is not available here).
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

/** A number field (Double or Integer) with optional inclusive bounds; null bound = unbounded. */
public class NumberListEntry<T extends Number & Comparable<T>> extends AbstractConfigListEntry<T> {
    private final T min;
    private final T max;

    public NumberListEntry(Component fieldName, Class<T> type, T value, T defaultValue, T min, T max,
                           List<Component> tooltip, Consumer<T> saveConsumer) {
        super(fieldName, type, value, defaultValue, tooltip, saveConsumer);
        this.min = min;
        this.max = max;
    }

    public T getMin() {
        return min;
    }

    public T getMax() {
        return max;
    }

    /** Out of bounds is an error. Double's compareTo ranks NaN above every number, so NaN fails a max. */
    @Override
    public Optional<Component> getError() {
        T value = getValue();
        if (min != null && value.compareTo(min) < 0) {
            return Optional.of(Component.literal("Value too small: " + value + " < " + min));
        }
        if (max != null && value.compareTo(max) > 0) {
            return Optional.of(Component.literal("Value too large: " + value + " > " + max));
        }
        return Optional.empty();
    }
}

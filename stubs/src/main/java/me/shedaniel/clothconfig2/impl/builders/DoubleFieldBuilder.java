// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.DoubleFieldBuilder (the library is not available here).
package me.shedaniel.clothconfig2.impl.builders;

import java.util.List;
import java.util.function.Consumer;
import me.shedaniel.clothconfig2.gui.entries.NumberListEntry;
import net.minecraft.network.chat.Component;

/**
 * Cloth Config's builder also has removeMin, removeMax, an error supplier and supplier defaults;
 * here a bound, once set, cannot be cleared.
 */
public class DoubleFieldBuilder {
    private final Component fieldName;
    private final double value;
    private Double defaultValue;
    private Double min;
    private Double max;
    private List<Component> tooltip = List.of();
    private Consumer<Double> saveConsumer;

    public DoubleFieldBuilder(Component fieldName, double value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public DoubleFieldBuilder setDefaultValue(double defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public DoubleFieldBuilder setMin(double min) {
        this.min = min;
        return this;
    }

    public DoubleFieldBuilder setMax(double max) {
        this.max = max;
        return this;
    }

    public DoubleFieldBuilder setTooltip(Component... tooltip) {
        this.tooltip = List.of(tooltip);
        return this;
    }

    public DoubleFieldBuilder setSaveConsumer(Consumer<Double> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public NumberListEntry<Double> build() {
        return new NumberListEntry<>(fieldName, Double.class, value, defaultValue, min, max, tooltip, saveConsumer);
    }
}

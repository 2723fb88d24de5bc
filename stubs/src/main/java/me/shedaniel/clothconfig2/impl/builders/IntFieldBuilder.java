// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder (the library is not available here).
package me.shedaniel.clothconfig2.impl.builders;

import java.util.List;
import java.util.function.Consumer;
import me.shedaniel.clothconfig2.gui.entries.NumberListEntry;
import net.minecraft.network.chat.Component;

public class IntFieldBuilder {
    private final Component fieldName;
    private final int value;
    private Integer defaultValue;
    private Integer min;
    private Integer max;
    private Consumer<Integer> saveConsumer;

    public IntFieldBuilder(Component fieldName, int value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public IntFieldBuilder setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public IntFieldBuilder setMin(int min) {
        this.min = min;
        return this;
    }

    public IntFieldBuilder setMax(int max) {
        this.max = max;
        return this;
    }

    public IntFieldBuilder setSaveConsumer(Consumer<Integer> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public NumberListEntry<Integer> build() {
        // Unlike Cloth Config's builder, this one has no setTooltip, so every int field it builds
        // has an empty tooltip.
        return new NumberListEntry<>(fieldName, Integer.class, value, defaultValue, min, max, List.of(), saveConsumer);
    }
}

// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.SelectorBuilder (the library is not available here).
package me.shedaniel.clothconfig2.impl.builders;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import me.shedaniel.clothconfig2.gui.entries.SelectionListEntry;
import net.minecraft.network.chat.Component;

public class SelectorBuilder<T> {
    private final Component fieldName;
    private final T[] options;
    private final T value;
    private T defaultValue;
    /**
     * The default shows String.valueOf as literal text, whereas Cloth Config's default treats the
     * value's toString as a translation key.
     */
    private Function<T, Component> nameProvider = v -> Component.literal(String.valueOf(v));
    private List<Component> tooltip = List.of();
    private Consumer<T> saveConsumer;

    public SelectorBuilder(Component fieldName, T[] options, T value) {
        this.fieldName = fieldName;
        this.options = options.clone();
        this.value = value;
    }

    public SelectorBuilder<T> setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public SelectorBuilder<T> setNameProvider(Function<T, Component> nameProvider) {
        this.nameProvider = nameProvider;
        return this;
    }

    public SelectorBuilder<T> setTooltip(Component... tooltip) {
        this.tooltip = List.of(tooltip);
        return this;
    }

    public SelectorBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public SelectionListEntry<T> build() {
        // The array's runtime element type (String for a String[]) is the type setValue accepts.
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) options.getClass().getComponentType();
        return new SelectionListEntry<>(fieldName, type, List.of(options), value, defaultValue,
                nameProvider, tooltip, saveConsumer);
    }
}

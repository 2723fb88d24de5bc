// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder (the library is not available here).
package me.shedaniel.clothconfig2.impl.builders;

import java.util.List;
import java.util.function.Consumer;
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import net.minecraft.network.chat.Component;

/**
 * Unlike Cloth Config's, this builder has no yes/no text supplier, restart flag or supplier-taking
 * default setter.
 */
public class BooleanToggleBuilder {
    private final Component fieldName;
    private final boolean value;
    private Boolean defaultValue;
    private List<Component> tooltip = List.of();
    private Consumer<Boolean> saveConsumer;

    public BooleanToggleBuilder(Component fieldName, boolean value) {
        this.fieldName = fieldName;
        this.value = value;
    }

    public BooleanToggleBuilder setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public BooleanToggleBuilder setTooltip(Component... tooltip) {
        this.tooltip = List.of(tooltip);
        return this;
    }

    public BooleanToggleBuilder setSaveConsumer(Consumer<Boolean> saveConsumer) {
        this.saveConsumer = saveConsumer;
        return this;
    }

    public BooleanListEntry build() {
        return new BooleanListEntry(fieldName, value, defaultValue, tooltip, saveConsumer);
    }
}

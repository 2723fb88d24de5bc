// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.SelectionListEntry (the library is not available here).
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

/**
 * Picks one of a fixed list of options; the name provider turns a value into its displayed text. As
 * in Cloth Config, a starting value that is not one of the options shows (and saves) the first one.
 */
public class SelectionListEntry<T> extends AbstractConfigListEntry<T> {
    private final List<T> options;
    private final Function<T, Component> nameProvider;

    public SelectionListEntry(Component fieldName, Class<T> type, List<T> options, T value, T defaultValue,
                              Function<T, Component> nameProvider, List<Component> tooltip,
                              Consumer<T> saveConsumer) {
        super(fieldName, type, value != null && options.contains(value) ? value : options.get(0), defaultValue, tooltip, saveConsumer);
        this.options = List.copyOf(options);
        this.nameProvider = nameProvider;
    }

    public List<T> getOptions() {
        return options;
    }

    /** The current value as shown on the button. */
    public Component getDisplayedName() {
        return nameProvider.apply(getValue());
    }

    /** Picks an option, as the button does; it cannot pick anything else. */
    @Override
    public void setValue(Object newValue) {
        if (newValue == null || !options.contains(newValue)) {
            throw new IllegalArgumentException("Not one of the options " + options + ": " + newValue);
        }
        super.setValue(newValue);
    }
}

// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.BooleanListEntry (the library is not available here).
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import java.util.function.Consumer;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

/**
 * A plain value holder with no toggle button, unlike Cloth Config's drawn entry.
 */
public class BooleanListEntry extends AbstractConfigListEntry<Boolean> {
    public BooleanListEntry(Component fieldName, boolean value, Boolean defaultValue,
                            List<Component> tooltip, Consumer<Boolean> saveConsumer) {
        super(fieldName, Boolean.class, value, defaultValue, tooltip, saveConsumer);
    }
}

// Stand-in for Cloth Config's me.shedaniel.clothconfig2.gui.entries.TextListEntry (the library is not available here).
package me.shedaniel.clothconfig2.gui.entries;

import java.util.List;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

/** A text description: its label is the text shown; it has no value and saves nothing. */
public class TextListEntry extends AbstractConfigListEntry<Void> {
    public TextListEntry(Component text) {
        super(text, Void.class, null, null, List.of(), null);
    }

    @Override
    public void setValue(Object newValue) {
        throw new UnsupportedOperationException("a text description has no value");
    }
}

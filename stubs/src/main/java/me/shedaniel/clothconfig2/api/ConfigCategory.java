// Stand-in for Cloth Config's me.shedaniel.clothconfig2.api.ConfigCategory (the library is not available here).
package me.shedaniel.clothconfig2.api;

import java.util.List;
import net.minecraft.network.chat.Component;

public interface ConfigCategory {
    ConfigCategory addEntry(AbstractConfigListEntry<?> entry);

    /** The title the category was created with. */
    Component getTitle();

    /** The entries in the order they were added (read-only view). */
    List<AbstractConfigListEntry<?>> getEntries();
}

// Stand-in for Cloth Config's me.shedaniel.clothconfig2.api.ConfigEntryBuilder (the library is not available here).
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.DoubleFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.SelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextDescriptionBuilder;
import net.minecraft.network.chat.Component;

/**
 * Unlike Cloth Config's, this builder starts no string, long, float, enum or list fields.
 */
public interface ConfigEntryBuilder {
    TextDescriptionBuilder startTextDescription(Component text);

    <T> SelectorBuilder<T> startSelector(Component fieldName, T[] options, T value);

    BooleanToggleBuilder startBooleanToggle(Component fieldName, boolean value);

    DoubleFieldBuilder startDoubleField(Component fieldName, double value);

    IntFieldBuilder startIntField(Component fieldName, int value);
}

// Stand-in for Cloth Config's me.shedaniel.clothconfig2.impl.ConfigBuilderImpl (the library is not available here).
package me.shedaniel.clothconfig2.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.DoubleFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.SelectorBuilder;
import me.shedaniel.clothconfig2.impl.builders.TextDescriptionBuilder;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConfigBuilderImpl implements ConfigBuilder {
    private Screen parent;
    private Component title = Component.literal("");
    private Runnable savingRunnable = () -> {};
    // Keyed on the title's text, in insertion order.
    private final Map<String, ConfigCategory> categories = new LinkedHashMap<>();

    @Override
    public ConfigBuilder setParentScreen(Screen parent) {
        this.parent = parent;
        return this;
    }

    @Override
    public ConfigBuilder setTitle(Component title) {
        this.title = title;
        return this;
    }

    @Override
    public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
        this.savingRunnable = savingRunnable;
        return this;
    }

    @Override
    public ConfigEntryBuilder entryBuilder() {
        return new EntryBuilder();
    }

    @Override
    public ConfigCategory getOrCreateCategory(Component title) {
        return categories.computeIfAbsent(title.getString(), key -> new Category(title));
    }

    @Override
    public Screen build() {
        // An empty category list still builds a screen here, whereas Cloth Config's build throws
        // when no category was created.
        return new ClothConfigScreen(title, parent, List.copyOf(categories.values()), savingRunnable);
    }

    /**
     * Keeps only a title and entries; Cloth Config's categories also take a background texture,
     * which this one cannot.
     */
    private static final class Category implements ConfigCategory {
        private final Component title;
        private final List<AbstractConfigListEntry<?>> entries = new ArrayList<>();

        Category(Component title) {
            this.title = title;
        }

        @Override
        public ConfigCategory addEntry(AbstractConfigListEntry<?> entry) {
            entries.add(entry);
            return this;
        }

        @Override
        public Component getTitle() {
            return title;
        }

        @Override
        public List<AbstractConfigListEntry<?>> getEntries() {
            return Collections.unmodifiableList(entries);
        }
    }

    private static final class EntryBuilder implements ConfigEntryBuilder {
        @Override
        public TextDescriptionBuilder startTextDescription(Component text) {
            return new TextDescriptionBuilder(text);
        }

        @Override
        public <T> SelectorBuilder<T> startSelector(Component fieldName, T[] options, T value) {
            return new SelectorBuilder<>(fieldName, options, value);
        }

        @Override
        public BooleanToggleBuilder startBooleanToggle(Component fieldName, boolean value) {
            return new BooleanToggleBuilder(fieldName, value);
        }

        @Override
        public DoubleFieldBuilder startDoubleField(Component fieldName, double value) {
            return new DoubleFieldBuilder(fieldName, value);
        }

        @Override
        public IntFieldBuilder startIntField(Component fieldName, int value) {
            return new IntFieldBuilder(fieldName, value);
        }
    }
}

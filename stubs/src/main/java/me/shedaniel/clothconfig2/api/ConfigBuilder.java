// Stand-in for Cloth Config's me.shedaniel.clothconfig2.api.ConfigBuilder (the library is not available here).
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.ConfigBuilderImpl;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public interface ConfigBuilder {
    static ConfigBuilder create() {
        return new ConfigBuilderImpl();
    }

    ConfigBuilder setParentScreen(Screen parent);

    ConfigBuilder setTitle(Component title);

    ConfigBuilder setSavingRunnable(Runnable savingRunnable);

    ConfigEntryBuilder entryBuilder();

    /** Categories are keyed on the title's text: the same text returns the same category. */
    ConfigCategory getOrCreateCategory(Component title);

    /** Returns a {@link me.shedaniel.clothconfig2.gui.ClothConfigScreen}. */
    Screen build();
}

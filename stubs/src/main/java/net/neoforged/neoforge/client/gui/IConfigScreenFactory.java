// Stand-in for NeoForge's net.neoforged.neoforge.client.gui.IConfigScreenFactory (NeoForge is not available here).
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/** Builds a mod's config screen when the mod list's config button is pressed. */
@FunctionalInterface
public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen modListScreen);
}

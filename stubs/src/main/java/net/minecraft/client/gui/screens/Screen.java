// Stand-in for Minecraft's net.minecraft.client.gui.screens.Screen (the game is not available here).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** A screen is only its title here; nothing is drawn. */
public class Screen {
    private final Component title;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }
}

// Stand-in for Minecraft's net.minecraft.network.chat.Component (the game is not available here).
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    /** No language is loaded in the stand-in, so a translatable text reads as its key, as the game shows a missing translation. */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }

    String getString();
}

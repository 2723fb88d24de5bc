// Stand-in for Minecraft's net.minecraft.ChatFormatting (the game is not available here).
package net.minecraft;

public enum ChatFormatting {
    DARK_RED('4'),
    RED('c'),
    GOLD('6'),
    GREEN('a'),
    AQUA('b'),
    BLUE('9'),
    DARK_PURPLE('5'),
    LIGHT_PURPLE('d'),
    WHITE('f'),
    GRAY('7'),
    DARK_GRAY('8'),
    BOLD('l');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    /** The legacy section-sign code, e.g. "§c" for RED. */
    @Override
    public String toString() {
        return "§" + code;
    }
}

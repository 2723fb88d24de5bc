// Stand-in for Minecraft's net.minecraft.sounds.SoundSource (the game is not available here).
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE,
    PLAYERS
}

// Stand-in for Minecraft's net.minecraft.nbt.Tag (the game is not available here).
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}

// Stand-in for Minecraft's net.minecraft.client.DeltaTracker (the game is not available here).
package net.minecraft.client;

@FunctionalInterface
public interface DeltaTracker {
    /** The fraction of the current tick that has passed, 0..1. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}

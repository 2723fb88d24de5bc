// Stand-in for Minecraft's net.minecraft.resources.ResourceKey (the game is not available here).
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** Names a registry (the registries' own keys are all this module needs). */
public record ResourceKey<T>(ResourceLocation location) {
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(location);
    }
}

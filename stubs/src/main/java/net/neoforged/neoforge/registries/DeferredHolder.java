// Stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder (NeoForge is not available here).
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry entry known by id before it exists; get() finds it once registration has run. */
public class DeferredHolder<R, T extends R> {
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final ResourceLocation id;

    protected DeferredHolder(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        this.registryKey = registryKey;
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public T get() {
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) {
            if (registry.key().equals(registryKey) && registry.get(id) != null) return (T) registry.get(id);
        }
        throw new NullPointerException("Trying to access unbound value: " + id);
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + id + "}";
    }
}

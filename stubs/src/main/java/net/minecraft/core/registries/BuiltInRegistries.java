// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries (the game is not available here).
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = new Registry<>(Registries.PARTICLE_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB);
    /** The registries in the order the loader fires their registration. */
    public static final List<Registry<?>> REGISTRIES = List.of(ENTITY_TYPE, ITEM, PARTICLE_TYPE, CREATIVE_MODE_TAB);

    private BuiltInRegistries() {}
}

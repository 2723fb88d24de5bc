/*
 * Registers twelve particle types under the "dorlefen" namespace through a deferred register.
 * Every type comes from the same factory, so each particle carries a ColorParticleOption and can
 * be tinted per spawn. The holders are only bound once register has attached the deferred register
 * to the mod event bus and the registry event has run.
 */
package com.dorlefen;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModParticles {

    /**
     * Nothing is registered until register(IEventBus) is called; the holders below only record
     * names and suppliers until then.
     */
    public static final DeferredRegister<ParticleType<?>> REGISTRY =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "dorlefen");

    /**
     * The holder's value is available only after the particle type registry event has run. Code
     * that spawns this particle must read it after that point, not during class loading.
     */
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> ELITE_SIGIL =
            REGISTRY.register("elite_sigil", ModParticles::coloredParticle);

    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> SECOND_LIFE_HEART =
            REGISTRY.register("second_life_heart", ModParticles::coloredParticle);

    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> VAMPIRIC_FANGS =
            REGISTRY.register("vampiric_fangs", ModParticles::coloredParticle);

    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> BERSERK_FLAME =
            REGISTRY.register("berserk_flame", ModParticles::coloredParticle);

    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> EXPLOSIVE_CHARGE =
            REGISTRY.register("explosive_charge", ModParticles::coloredParticle);

    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> BLOATED_BUBBLE =
            REGISTRY.register("bloated_bubble", ModParticles::coloredParticle);

    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> ELUSIVE_ECHO =
            REGISTRY.register("elusive_echo", ModParticles::coloredParticle);

    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> THORNS_CLUSTER =
            REGISTRY.register("thorns_cluster", ModParticles::coloredParticle);

    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> POUNCER_CLAW =
            REGISTRY.register("pouncer_claw", ModParticles::coloredParticle);

    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> CURSED_CRYSTAL =
            REGISTRY.register("cursed_crystal", ModParticles::coloredParticle);

    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> LEADER_CROWN =
            REGISTRY.register("leader_crown", ModParticles::coloredParticle);

    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> GOLDEN_COIN =
            REGISTRY.register("golden_coin", ModParticles::coloredParticle);

    /**
     * Holds only static registrations, so it is never instantiated.
     */
    private ModParticles() {}

    /**
     * Must be given the mod event bus during mod construction so the deferred entries are created
     * in the particle type registry event.
     */
    public static void register(IEventBus modEventBus) {
        REGISTRY.register(modEventBus);
    }

    /**
     * Each call returns a new instance, which matters because every holder above needs its own
     * distinct registry object.
     */
    private static ParticleType<ColorParticleOption> coloredParticle() {
        // Passing false means these particles do not override the client's particle limiter, so
        // they count against the normal particle limits.
        return new ParticleType<ColorParticleOption>(false) {
            @Override
            public MapCodec<ColorParticleOption> codec() {
                // Binding the codec to this instance makes a decoded option refer back to the same
                // particle type it was read for.
                return ColorParticleOption.codec(this);
            }

            @Override
            public StreamCodec<? super RegistryFriendlyByteBuf, ColorParticleOption> streamCodec() {
                // Network form of the same option, used when the server sends the particle to
                // clients.
                return ColorParticleOption.streamCodec(this);
            }
        };
    }
}

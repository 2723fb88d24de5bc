// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar (NeoForge is not available here).
package net.neoforged.neoforge.network.registration;

import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers payload types with their codec and handler, under a protocol version. */
public class PayloadRegistrar {
    private final String version;
    private final Map<ResourceLocation, Registration<?>> registrations;

    public PayloadRegistrar(String version, Map<ResourceLocation, Registration<?>> registrations) {
        this.version = version;
        this.registrations = registrations;
    }

    public PayloadRegistrar versioned(String version) {
        return new PayloadRegistrar(version, registrations);
    }

    /** A payload the server sends and the client handles; one registration per type. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
                                                                        StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                        IPayloadHandler<T> handler) {
        if (registrations.containsKey(type.id())) throw new IllegalStateException("Payload " + type.id() + " is already registered");
        registrations.put(type.id(), new Registration<>(type, codec, handler, version));
        return this;
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
                                                              StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                              IPayloadHandler<T> handler, String version) {
    }
}

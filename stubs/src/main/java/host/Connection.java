// Part of the stand-in host (not Minecraft's code): the integrated server's link to its one client.
package host;

import io.netty.buffer.Unpooled;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Every payload crosses as bytes: written with its registered codec, read back, then handed to
 * its handler, whose queued work runs on the client's next tick. Particles cross the same way,
 * through their type's codec, and are made by the client's particle engine.
 */
public class Connection {
    private final Map<ResourceLocation, PayloadRegistrar.Registration<?>> payloads;
    private final Minecraft client;
    private boolean open = true;

    public Connection(Map<ResourceLocation, PayloadRegistrar.Registration<?>> payloads, Minecraft client) {
        this.payloads = payloads;
        this.client = client;
    }

    public void send(CustomPacketPayload payload) {
        PayloadRegistrar.Registration<?> registration = payloads.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        deliver(registration, payload);
    }

    @SuppressWarnings("unchecked")
    private <T extends CustomPacketPayload> void deliver(PayloadRegistrar.Registration<T> registration, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, (T) payload);
        T received = registration.codec().decode(buffer);
        if (buffer.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
        registration.handler().handle(received, task -> CompletableFuture.runAsync(task, this::onClient));
    }

    /** As the game's client does: a count of 0 is one particle moving by the spread times speed. */
    public void sendParticles(ParticleOptions options, double x, double y, double z, int count,
                              double xDist, double yDist, double zDist, double speed) {
        ParticleOptions received = roundTrip(options.getType(), options);
        onClient(() -> {
            RandomSource random = client.level.random;
            if (count == 0) {
                client.level.addParticle(received, x, y, z, speed * xDist, speed * yDist, speed * zDist);
                return;
            }
            for (int i = 0; i < count; i++) {
                client.level.addParticle(received, x + random.nextGaussian() * xDist, y + random.nextGaussian() * yDist,
                        z + random.nextGaussian() * zDist, random.nextGaussian() * speed, random.nextGaussian() * speed,
                        random.nextGaussian() * speed);
            }
        });
    }

    /** The client logs out: what arrived but has not run yet is dropped, as the game drops a closed connection's packets. */
    public void close() {
        open = false;
    }

    private void onClient(Runnable task) {
        client.execute(() -> {
            if (open) task.run();
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends ParticleOptions> T roundTrip(ParticleType<T> type, ParticleOptions options) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        type.streamCodec().encode(buffer, (T) options);
        // Unlike payloads and the game's packet decoder, bytes left unread after a particle are
        // not checked.
        return type.streamCodec().decode(buffer);
    }
}

// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor (NeoForge is not available here).
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor {
    private PacketDistributor() {}

    /** Sends to every player whose client is told about the entity. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (!(entity.level() instanceof ServerLevel level)) throw new IllegalStateException("Cannot send clientbound payloads on the client");
        for (ServerPlayer player : level.players()) {
            if (player.tracking().contains(entity)) sendToPlayer(player, payload, payloads);
        }
    }

    /** A player with no client connected gets nothing. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (player.connection == null) return;
        player.connection.send(payload);
        // Sent singly here; NeoForge bundles several payloads into one packet.
        for (CustomPacketPayload more : payloads) player.connection.send(more);
    }
}

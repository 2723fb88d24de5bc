/*
 * Defines the mod's two server-to-client payload channels and the server-side helpers that send
 * them. register wires each payload type to a client handler, and each handler defers its work to
 * the client main thread, where it writes into ClientModifierCache. syncEntity and
 * syncEntityToPlayer send an entity's modifier flag string, built by MobModifiers, to every
 * tracking player or to one player. sendVisual sends a one-off effect id and world position
 * instead of the flags.
 */
package com.dorlefen;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ModNetwork {

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both payloads share the "dorlefen" namespace and version "1", so changing the payload
        // layout should go with a new version string.
        var registrar = event.registrar("dorlefen").versioned("1");

        registrar.playToClient(
                SyncModifiersPayload.TYPE,
                SyncModifiersPayload.STREAM_CODEC,
                ModNetwork::handleClient
        );

        registrar.playToClient(
                ModifierVisualPayload.TYPE,
                ModifierVisualPayload.STREAM_CODEC,
                ModNetwork::handleVisual
        );
    }

    private static void handleClient(SyncModifiersPayload payload, IPayloadContext ctx) {
        // The handler may be called off the main client thread, so the cache write is queued
        // rather than done here.
        ctx.enqueueWork(() -> ClientModifierCache.put(payload.entityId(), payload.flags()));
    }

    private static void handleVisual(ModifierVisualPayload payload, IPayloadContext ctx) {
        ctx.enqueueWork(() -> ClientModifierCache.pushVisual(payload));
    }

    public static void syncEntity(LivingEntity entity) {
        // Only the logical server sends; a client-side call returns without sending anything.
        if (entity.level().isClientSide()) return;
        String flags = MobModifiers.buildSyncFlags(entity);
        PacketDistributor.sendToPlayersTrackingEntity(entity, new SyncModifiersPayload(entity.getId(), flags));
    }

    /**
     * Sends the same flags as syncEntity, but to a single player, for a player who has only just
     * started seeing the entity.
     */
    public static void syncEntityToPlayer(LivingEntity entity, ServerPlayer player) {
        if (entity.level().isClientSide()) return;
        String flags = MobModifiers.buildSyncFlags(entity);
        PacketDistributor.sendToPlayer(player, new SyncModifiersPayload(entity.getId(), flags));
    }

    /**
     * The origin is split into three doubles, and the client receives it with the entity id and
     * the effect number.
     */
    public static void sendVisual(LivingEntity entity, int effect, Vec3 origin) {
        if (entity.level().isClientSide()) return;
        PacketDistributor.sendToPlayersTrackingEntity(entity,
                new ModifierVisualPayload(entity.getId(), effect, origin.x, origin.y, origin.z));
    }
}

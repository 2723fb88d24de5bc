/*
 * When a server player starts tracking a living entity, it sends that player the entity's modifier
 * flags, so a newly seen mob shows its modifiers without waiting for the next broadcast.
 */
package com.dorlefen;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "dorlefen")
class ModNetworkEvents {

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof LivingEntity living
                && event.getEntity() instanceof ServerPlayer player) {
            String flags = MobModifiers.buildSyncFlags(living);
            // Entities with null or empty flags are skipped. syncEntityToPlayer builds the flags
            // again, so this first build only decides whether to send.
            if (flags != null && !flags.isEmpty()) {
                ModNetwork.syncEntityToPlayer(living, player);
            }
        }
    }
}

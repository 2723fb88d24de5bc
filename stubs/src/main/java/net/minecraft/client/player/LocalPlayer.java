// Stand-in for Minecraft's net.minecraft.client.player.LocalPlayer (the game is not available here).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/** The client's own player, a copy of its server player that the host keeps in step. */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(EntityType<? extends Player> type, ClientLevel level, String name) {
        super(type, level, name);
    }
}

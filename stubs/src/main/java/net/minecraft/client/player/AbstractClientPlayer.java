// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer (the game is not available here).
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(EntityType<? extends Player> type, ClientLevel level, String name) {
        super(type, level, name);
    }
}

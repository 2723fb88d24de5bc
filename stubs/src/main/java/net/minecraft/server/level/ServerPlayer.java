// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (the game is not available here).
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import host.Connection;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

/** The server's player: the entities it tracks, and the connection to its client (null for none). */
public class ServerPlayer extends Player {
    private final Set<Entity> tracking = new LinkedHashSet<>();
    public Connection connection;

    public ServerPlayer(EntityType<? extends Player> type, ServerLevel level, String name) {
        super(type, level, name);
    }

    /** The entities this player's client is told about. */
    public Set<Entity> tracking() {
        return tracking;
    }
}

// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel (the game is not available here).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's view of the level: the entities the server told it about and its own player. */
public class ClientLevel extends Level {
    public ClientLevel(RandomSource random, Set<BlockPos> solidBlocks) {
        super(true, random, solidBlocks);
    }

    public Iterable<Entity> entitiesForRendering() {
        return getAllEntities();
    }

    public Entity getEntity(int id) {
        for (Entity entity : getAllEntities()) if (entity.getId() == id) return entity;
        return null;
    }

    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) if (entity instanceof AbstractClientPlayer player) players.add(player);
        return players;
    }

    /**
     * Every call creates the particle, whatever its distance from the camera or the particle
     * setting, unlike the game, which can skip particles by both.
     */
    public void addParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        Minecraft.getInstance().particleEngine.createParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
    }
}

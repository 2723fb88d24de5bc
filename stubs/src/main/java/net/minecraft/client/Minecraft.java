// Stand-in for Minecraft's client, net.minecraft.client.Minecraft (the game is not available here).
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

/** The one client: its level, its player, what the crosshair is on, and work queued for its thread. */
public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Entity crosshairPickEntity;
    public HitResult hitResult;
    public final Font font = new Font();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private boolean singleplayerServer = true;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** The integrated game here never opens a pausing screen. */
    public boolean isPaused() {
        // Always false, unlike the game, which reports true while a pausing screen is open in
        // singleplayer.
        return false;
    }

    /** True while this client hosts the game it plays (singleplayer or LAN host). */
    public boolean hasSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(boolean singleplayerServer) {
        this.singleplayerServer = singleplayerServer;
    }

    /** Queues work for the client thread; it runs at the start of the next client tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}

// Stand-in for Minecraft's net.minecraft.client.Camera (the game is not available here).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/** Where the frame is seen from: a position and the rotation from camera space (looking down -Z, +Y up) to the world. */
public class Camera {
    private final Vec3 position;
    private final Quaternionf rotation;

    public Camera(Vec3 position, Quaternionf rotation) {
        this.position = position;
        this.rotation = new Quaternionf(rotation);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        // A copy, unlike the game, which hands out its own quaternion.
        return new Quaternionf(rotation);
    }
}

// Stand-in for Minecraft's net.minecraft.client.particle.TextureSheetParticle (the game is not available here).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/** A square particle textured from a sprite sheet (no textures are drawn here). */
public abstract class TextureSheetParticle extends SingleQuadParticle {
    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }
}

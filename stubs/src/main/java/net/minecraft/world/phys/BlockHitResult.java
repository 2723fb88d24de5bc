// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult (the game is not available here).
package net.minecraft.world.phys;

/**
 * Holds no block position or face, unlike the game's.
 */
public class BlockHitResult extends HitResult {
    private final boolean miss;

    public BlockHitResult(Vec3 location, boolean miss) {
        super(location);
        this.miss = miss;
    }

    @Override
    public Type getType() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}

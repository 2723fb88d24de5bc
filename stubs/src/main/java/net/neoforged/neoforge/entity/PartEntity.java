// Stand-in for NeoForge's net.neoforged.neoforge.entity.PartEntity (NeoForge is not available here).
package net.neoforged.neoforge.entity;

import net.minecraft.world.entity.Entity;

/** A piece of a multipart entity (the ender dragon's head, say), pointing at its whole. */
public abstract class PartEntity<T extends Entity> extends Entity {
    private final T parent;

    protected PartEntity(T parent) {
        super(parent.getType(), parent.level());
        this.parent = parent;
    }

    public T getParent() {
        return parent;
    }
}

// Stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf (the game is not available here).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

/** The buffer the host writes packets into: a view of a plain netty buffer behind the game's type. */
@SuppressWarnings("deprecation")
public class RegistryFriendlyByteBuf extends DuplicatedByteBuf {
    /**
     * Holds no registry access, unlike the game's.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}

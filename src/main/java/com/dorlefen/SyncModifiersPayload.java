/*
 * A payload pairing an entity id with a flags string.
 */
package com.dorlefen;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncModifiersPayload(int entityId, String flags) implements CustomPacketPayload {
    public static final Type<SyncModifiersPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dorlefen", "sync_mods"));
    /**
     * The fields are encoded as a varint and then a UTF-8 string, in the listed order, and rebuilt
     * through the record constructor.
     */
    public static final StreamCodec<ByteBuf, SyncModifiersPayload> STREAM_CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, SyncModifiersPayload::entityId,
        ByteBufCodecs.STRING_UTF8, SyncModifiersPayload::flags,
        SyncModifiersPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

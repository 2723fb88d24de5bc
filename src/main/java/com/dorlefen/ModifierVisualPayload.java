/*
 * A network payload for a one-off modifier visual event, carrying an entity id, an effect code and
 * a position. The constants list the effect codes, from 1 to 18. The codec writes an int, a byte
 * and three doubles, and reads them back in the same order.
 */
package com.dorlefen;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ModifierVisualPayload(int entityId, int effect, double x, double y, double z) implements CustomPacketPayload {
    /**
     * Codes must stay within 0 to 255. writeByte keeps only the low eight bits, so 300 would
     * arrive as 44.
     */
    public static final int THORNS_RETALIATE = 1;
    public static final int SECOND_LIFE_BREAK = 2;
    public static final int EXPLOSIVE_PRIME = 3;
    public static final int ELUSIVE_DODGE = 4;
    public static final int VAMPIRIC_DRAIN = 5;
    public static final int BERSERK_ACTIVATE = 6;
    public static final int BLOATED_HIT = 7;
    public static final int POUNCER_WINDUP = 8;
    public static final int POUNCER_LEAP = 9;
    public static final int ELITE_HIT = 10;
    public static final int GOLDEN_SHATTER = 11;
    public static final int CURSED_CAST = 12;
    public static final int CURSED_END = 13;
    public static final int CURSED_HIT = 14;
    public static final int LEADER_LINK = 15;
    public static final int BLOATED_LEADER_GROWTH = 16;
    public static final int MONSTER_WINDUP = 17;
    public static final int MONSTER_BITE = 18;

    /**
     * This id names the payload on the channel, so both sides must register the same one.
     */
    public static final Type<ModifierVisualPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("dorlefen", "modifier_visual"));
    // The effect id is sent as a single unsigned byte
    public static final StreamCodec<ByteBuf, ModifierVisualPayload> STREAM_CODEC = StreamCodec.of(
        (buffer, payload) -> {
            // Reader and writer must keep this order: 4 + 1 + 24 = 29 bytes.
            buffer.writeInt(payload.entityId());
            buffer.writeByte(payload.effect());
            buffer.writeDouble(payload.x());
            buffer.writeDouble(payload.y());
            buffer.writeDouble(payload.z());
        },
        buffer -> new ModifierVisualPayload(buffer.readInt(), buffer.readUnsignedByte(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

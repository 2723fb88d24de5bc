// Stand-in for Minecraft's net.minecraft.network.codec.ByteBufCodecs (the game is not available here).
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public interface ByteBufCodecs {
    /** Seven bits a byte, low bits first, the top bit set on every byte but the last. */
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buffer, value) -> {
        int rest = value;
        while ((rest & ~0x7F) != 0) {
            buffer.writeByte(rest & 0x7F | 0x80);
            rest >>>= 7;
        }
        buffer.writeByte(rest);
    }, buffer -> {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            byte b = buffer.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    });

    /** UTF-8 bytes after their length as a VarInt, at most 32767 characters. */
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buffer, value) -> {
        if (value.length() > 32767) throw new IllegalArgumentException("String too big (" + value.length() + " > 32767)");
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        VAR_INT.encode(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }, buffer -> {
        int length = VAR_INT.decode(buffer);
        if (length > 32767 * 3) throw new IllegalStateException("String too big (" + length + " bytes)");
        byte[] bytes = new byte[length];
        buffer.readBytes(bytes);
        // The game also rejects a decoded string over 32767 characters; here any length within the
        // byte limit passes.
        return new String(bytes, StandardCharsets.UTF_8);
    });
}

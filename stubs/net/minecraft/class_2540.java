// Stand-in for Minecraft's PacketByteBuf (class_2540): a growable byte buffer with the game's
// VarInt and UTF-8 string encodings.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {
    private byte[] bytes;
    private int readerIndex, writerIndex;

    public class_2540() { bytes = new byte[64]; }

    public class_2540(byte[] data) {
        bytes = data;
        writerIndex = data.length;
    }

    public byte[] toByteArray() { return Arrays.copyOfRange(bytes, readerIndex, writerIndex); }

    public int readableBytes() { return writerIndex - readerIndex; }

    public class_2540 method_52997(int value) {
        if (writerIndex == bytes.length) bytes = Arrays.copyOf(bytes, bytes.length * 2 + 1);
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("No byte left to read");
        return bytes[readerIndex++];
    }

    public class_2540 method_52964(boolean value) { return method_52997(value ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }

    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            method_52997(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return method_52997(value);
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new RuntimeException("VarInt too big");
    }

    /**
     * Writes a string of any length, unlike Minecraft, which throws on a string past its maximum
     * length.
     */
    public class_2540 method_10814(String value) {
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        method_10804(utf8.length);
        for (byte b : utf8) method_52997(b);
        return this;
    }

    /**
     * Checks the length only against the bytes left, unlike Minecraft, which also rejects a length
     * over its string maximum.
     */
    public String method_19772() {
        int length = method_10816();
        if (length < 0 || length > readableBytes()) throw new IndexOutOfBoundsException("String length " + length + " past the buffer");
        String s = new String(bytes, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return s;
    }
}

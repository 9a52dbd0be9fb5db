// Stand-in for Minecraft's PacketCodec (class_9139): encodes a value into a buffer and decodes it back.
package net.minecraft;

public interface class_9139<B, V> {
    V method_10197(B buf);

    void method_10807(B buf, V value);

    static <B, V> class_9139<B, V> method_56437(Encoder<B, V> encoder, Decoder<B, V> decoder) {
        return new class_9139<>() {
            @Override public V method_10197(B buf) { return decoder.decode(buf); }
            @Override public void method_10807(B buf, V value) { encoder.encode(buf, value); }
        };
    }

    @FunctionalInterface interface Encoder<B, V> { void encode(B buf, V value); }

    @FunctionalInterface interface Decoder<B, V> { V decode(B buf); }
}

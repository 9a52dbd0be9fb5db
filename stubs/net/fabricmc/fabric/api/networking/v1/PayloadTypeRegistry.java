// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload id, per direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>();
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>();
    private final Map<class_2960, class_8710.class_9155<? super B, ?>> types = new ConcurrentHashMap<>();

    private PayloadTypeRegistry() {}

    public static PayloadTypeRegistry<class_9129> playC2S() { return PLAY_C2S; }

    public static PayloadTypeRegistry<class_9129> playS2C() { return PLAY_S2C; }

    public <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        class_8710.class_9155<? super B, T> type = new class_8710.class_9155<>(id, codec);
        if (types.putIfAbsent(id.id(), type) != null) throw new IllegalArgumentException("Packet type " + id.id() + " is already registered!");
        return type;
    }

    /** Stand-in: the payload's bytes, written with the codec registered for its id. */
    public byte[] encode(class_8710 payload) {
        class_9129 buf = new class_9129();
        codec(payload.method_56479().id()).method_10807(buf, payload);
        return buf.toByteArray();
    }

    /** Stand-in: the payload read back from its bytes with the codec registered for that id. */
    public class_8710 decode(class_2960 id, byte[] bytes) { return codec(id).method_10197(new class_9129(bytes)); }

    /** The play registries write to a class_9129, the only buffer the stand-in has. */
    @SuppressWarnings("unchecked")
    private class_9139<class_9129, class_8710> codec(class_2960 id) {
        class_8710.class_9155<? super B, ?> type = types.get(id);
        if (type == null) throw new IllegalArgumentException("Payload " + id + " is not registered");
        return (class_9139<class_9129, class_8710>) type.codec();
    }
}

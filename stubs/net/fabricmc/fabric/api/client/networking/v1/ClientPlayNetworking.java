// Stand-in for Fabric API's ClientPlayNetworking: sends payloads over the connection to a dedicated
// server, and decodes the server's payloads before their receivers run on the client thread.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();
    /** Stand-in: the connection to a dedicated server, set by the start; null otherwise. */
    public static volatile BiFunction<String, Object, Object> connection;

    private ClientPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    /** True while the connected server has a receiver for that payload type. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        BiFunction<String, Object, Object> c = connection;
        return c != null && Boolean.TRUE.equals(c.apply("canSend", type.id().toString()));
    }

    public static void send(class_8710 payload) {
        BiFunction<String, Object, Object> c = connection;
        if (c == null) throw new IllegalStateException("Cannot send packets when not in game!");
        c.apply("c2s", new Object[]{payload.method_56479().id().toString(), PayloadTypeRegistry.playC2S().encode(payload)});
    }

    /** Stand-in: a payload from the server, decoded now, handled on the client thread. */
    @SuppressWarnings("unchecked")
    public static void receive(class_2960 id, byte[] bytes) {
        class_8710 payload = PayloadTypeRegistry.playS2C().decode(id, bytes);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (handler == null) return;
        class_310 client = class_310.method_1551();
        Context context = new Context() {
            @Override public class_310 client() { return client; }
            @Override public class_746 player() { return client.field_1724; }
        };
        client.execute(() -> handler.receive(payload, context));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();
    }
}

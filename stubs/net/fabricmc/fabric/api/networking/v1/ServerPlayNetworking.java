// Stand-in for Fabric API's ServerPlayNetworking: a payload sent to a player is encoded with its
// registered codec and handed to the player's connection; one received is decoded, then its receiver
// runs on the server thread.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {}

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static void send(class_3222 player, class_8710 payload) {
        player.field_13987.peer.apply("s2c", new Object[]{payload.method_56479().id().toString(),
                PayloadTypeRegistry.playS2C().encode(payload)});
    }

    /** Stand-in: whether a receiver exists for that id, as the connection tells the client. */
    public static boolean hasReceiver(class_2960 id) { return RECEIVERS.containsKey(id); }

    /** Stand-in: a payload from the player's client, decoded now, handled on the server thread. */
    @SuppressWarnings("unchecked")
    public static void receive(MinecraftServer server, class_3222 player, class_2960 id, byte[] bytes) {
        class_8710 payload = PayloadTypeRegistry.playC2S().decode(id, bytes);
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(id);
        if (handler == null) return;
        Context context = new Context() {
            @Override public MinecraftServer server() { return server; }
            @Override public class_3222 player() { return player; }
        };
        server.execute(() -> handler.receive(payload, context));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        MinecraftServer server();

        class_3222 player();
    }
}

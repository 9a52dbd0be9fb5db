// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): a player's connection.
package net.minecraft;

import java.util.function.BiFunction;

public class class_3244 {
    public final class_3222 field_14140;
    /** Stand-in: the client at the other end, as the start joined it. */
    public final BiFunction<String, Object, Object> peer;

    public class_3244(class_3222 player, BiFunction<String, Object, Object> peer) {
        this.field_14140 = player;
        this.peer = peer;
        player.field_13987 = this;
    }
}

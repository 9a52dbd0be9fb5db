/*
 * Defines a network payload that asks to set or delete a custom music zone, sent as a command
 * ordinal, a radius and a folder name.
 */
package com.almelio.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Sets or removes a custom music zone. */
public record BGMZoneCommandPayload(Command command, int radius, String folderName)
        implements class_8710 {

    /**
     * The ordinal is sent as a single byte, so the constant order is part of the wire format.
     */
    public enum Command { SET, DELETE }

    public static final class_8710.class_9154<BGMZoneCommandPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("almelio", "bgm_zone_cmd"));

    public static final class_9139<class_9129, BGMZoneCommandPayload> CODEC =
            class_9139.method_56437(BGMZoneCommandPayload::encode, BGMZoneCommandPayload::decode);

    private static void encode(class_9129 buf, BGMZoneCommandPayload p) {
        // The order is command, radius, then folder; decode reads them back in exactly this order,
        // so the two methods must change together.
        buf.method_52997(p.command.ordinal());
        buf.method_10804(p.radius);
        buf.method_10814(p.folderName);
    }

    private static BGMZoneCommandPayload decode(class_9129 buf) {
        Command cmd    = Command.values()[buf.readByte()];
        int     radius = buf.method_10816();
        String  folder = buf.method_19772();
        return new BGMZoneCommandPayload(cmd, radius, folder);
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}

/*
 * Defines a network payload that carries one pause-or-resume command, encoded as its enum ordinal
 * in a single byte.
 */
package com.almelio.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Asks to pause or resume music.
 *
 * <ul>
 *   <li>{@link Command#PAUSE} — pause music</li>
 *   <li>{@link Command#RESUME} — resume music</li>
 * </ul>
 */
public record BGMControlPayload(Command command) implements class_8710 {

    /**
     * Ordinals go on the wire, so reordering or inserting constants changes what the received
     * bytes mean.
     */
    public enum Command { PAUSE, RESUME }

    public static final class_8710.class_9154<BGMControlPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("almelio", "bgm_control"));

    public static final class_9139<class_9129, BGMControlPayload> CODEC =
            class_9139.method_56437(BGMControlPayload::encode, BGMControlPayload::decode);

    private static void encode(class_9129 buf, BGMControlPayload payload) {
        // Written with method_52997 and read back with readByte in decode, so both ends must share
        // this enum order.
        buf.method_52997(payload.command.ordinal());
    }

    private static BGMControlPayload decode(class_9129 buf) {
        return new BGMControlPayload(Command.values()[buf.readByte()]);
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}

/*
 * Defines a network payload that carries a zone, a music state and an optional custom folder name.
 * encode writes the fields in the order shown in the wire format above, and decode reads them back
 * in that same order through the shared CODEC.
 */
package com.almelio.network;

import com.almelio.LocationZone;
import com.almelio.MusicState;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/**
 * Carries a player's music state.
 *
 * Wire format:
 *   VarInt  — zone ordinal (see {@link LocationZone#VALUES})
 *   VarInt  — state ordinal (see {@link MusicState#VALUES})
 *   boolean — whether a custom folder follows
 *   String  — custom folder (only if present)
 */
public record BGMStatePayload(LocationZone zone, MusicState state,
                              @Nullable String customFolder)
        implements class_8710 {

    public static final class_8710.class_9154<BGMStatePayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("almelio", "bgm_state"));

    public static final class_9139<class_9129, BGMStatePayload> CODEC =
            class_9139.method_56437(BGMStatePayload::encode, BGMStatePayload::decode);

    private static void encode(class_9129 buf, BGMStatePayload payload) {
        buf.method_10804(payload.zone.ordinal());
        buf.method_10804(payload.state.ordinal());
        // The presence flag comes first so decode knows whether a string follows; a null folder
        // sends only the flag.
        buf.method_52964(payload.customFolder != null);
        if (payload.customFolder != null) buf.method_10814(payload.customFolder);
    }

    private static BGMStatePayload decode(class_9129 buf) {
        // The ordinals index the VALUES arrays, so the enum order must match on both sides.
        LocationZone zone       = LocationZone.VALUES[buf.method_10816()];
        MusicState   state      = MusicState.VALUES[buf.method_10816()];
        String       customFolder = buf.readBoolean() ? buf.method_19772() : null;
        return new BGMStatePayload(zone, state, customFolder);
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}

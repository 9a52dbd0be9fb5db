/*
 * Defines a network payload that carries a whole list of custom zones: a count, then for each zone
 * its x, z, radius, folder name and dimension.
 */
package com.almelio.network;

import com.almelio.server.CustomZone;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** The complete list of custom zones. */
public record BGMZoneListPayload(List<CustomZone> zones) implements class_8710 {

    public static final class_8710.class_9154<BGMZoneListPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("almelio", "bgm_zone_list"));

    public static final class_9139<class_9129, BGMZoneListPayload> CODEC =
            class_9139.method_56437(BGMZoneListPayload::encode, BGMZoneListPayload::decode);

    private static void encode(class_9129 buf, BGMZoneListPayload p) {
        // The count comes first so decode knows how many zones follow.
        buf.method_10804(p.zones.size());
        for (CustomZone z : p.zones) {
            buf.method_10804(z.x);
            buf.method_10804(z.z);
            buf.method_10804(z.radius);
            buf.method_10814(z.folderName);
            buf.method_10814(z.dimension);
        }
    }

    private static BGMZoneListPayload decode(class_9129 buf) {
        int count = buf.method_10816();
        // Initial capacity is capped by the bytes left and floored at 0, so a count of 1000000
        // with 40 bytes left reserves 40 slots. A negative count gives an empty list because the
        // loop never runs.
        List<CustomZone> zones = new ArrayList<>(Math.min(Math.max(count, 0), buf.readableBytes()));
        for (int i = 0; i < count; i++) {
            zones.add(new CustomZone(buf.method_10816(), buf.method_10816(), buf.method_10816(),
                    buf.method_19772(), buf.method_19772()));
        }
        return new BGMZoneListPayload(zones);
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}

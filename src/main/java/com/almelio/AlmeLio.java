/*
 * Registers the mod's network payload types in the common initializer: three server-to-client
 * payloads for music state, pause/resume control and the custom zone list, plus one
 * client-to-server zone command payload, each paired with its codec.
 */
package com.almelio;

import com.almelio.network.BGMControlPayload;
import com.almelio.network.BGMStatePayload;
import com.almelio.network.BGMZoneCommandPayload;
import com.almelio.network.BGMZoneListPayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlmeLio implements ModInitializer {
    public static final String MOD_ID = "almelio";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // The client registers receivers for these three types and tests canSend against the
        // command type, so each type must be registered here first.
        PayloadTypeRegistry.playS2C().register(BGMStatePayload.TYPE, BGMStatePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BGMControlPayload.TYPE, BGMControlPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(BGMZoneListPayload.TYPE, BGMZoneListPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BGMZoneCommandPayload.TYPE, BGMZoneCommandPayload.CODEC);
    }
}

/*
 * Keeps one PlayerMusicTracker for each connected player in a concurrent map keyed by the player's
 * id. A tracker is created on join and removed on disconnect. Damage events feed the matching
 * tracker. At the end of every server tick, each tracked player's tracker is ticked first. Its
 * death and respawn flags then become PAUSE and RESUME control payloads, and while the player is
 * not dead its zone, state and custom folder go out as a state payload. Zone commands from clients
 * add or delete a zone at the sender's block position in their dimension through the shared
 * CustomZoneManager, and each change is followed by sending the full zone list to every player.
 */
package com.almelio.server;

import com.almelio.network.BGMControlPayload;
import com.almelio.network.BGMStatePayload;
import com.almelio.network.BGMZoneCommandPayload;
import com.almelio.network.BGMZoneListPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Dedicated-server entry point. Each player gets a {@link PlayerMusicTracker} whose zone and state
 * are sent to the client every tick; the world's custom zones are set through the client's commands.
 * In singleplayer the client's own tracker does this work instead.
 */
public class AlmeLioServer implements DedicatedServerModInitializer {

    /**
     * Entries exist only between a player's join and disconnect, and the tick and damage handlers
     * skip any player without one.
     */
    private static final Map<UUID, PlayerMusicTracker> trackers = new ConcurrentHashMap<>();

    @Override
    public void onInitializeServer() {
        // init runs once the server has started, so the instance that the join and command
        // handlers read is already set up from the world.
        ServerLifecycleEvents.SERVER_STARTED.register(CustomZoneManager::init);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // A fresh tracker on every join, so a player who rejoins starts with no remembered
            // zone, state or hits.
            trackers.put(handler.field_14140.method_5667(), new PlayerMusicTracker());
            // The joining player gets the current zone list at once, and later changes reach it
            // through sendZoneList.
            ServerPlayNetworking.send(handler.field_14140,
                    new BGMZoneListPayload(CustomZoneManager.getInstance().getAllZones()));
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                trackers.remove(handler.field_14140.method_5667()));

        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, damage, blocked) -> {
            PlayerMusicTracker tracker = trackers.get(entity.method_5667());
            // Damage to any living entity lands here, but only a player that has a tracker records
            // the hit through onDamage.
            if (entity instanceof class_3222 && tracker != null) tracker.onDamage();
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (class_3222 player : server.method_3760().method_14571()) {
                PlayerMusicTracker tracker = trackers.get(player.method_5667());
                if (tracker == null) continue;
                // The tracker is ticked before its flags are read, so a death or respawn seen in
                // this tick is sent in the same tick.
                tracker.tick(player);
                // The death check comes before the respawn check, so if both flags are set in one
                // tick the client gets PAUSE and then RESUME.
                if (tracker.consumeDeathFlag()) {
                    ServerPlayNetworking.send(player, new BGMControlPayload(BGMControlPayload.Command.PAUSE));
                }
                if (tracker.consumeRespawnFlag()) {
                    ServerPlayNetworking.send(player, new BGMControlPayload(BGMControlPayload.Command.RESUME));
                }
                // While the player is dead no state is sent, which leaves the client paused after
                // PAUSE; ServerTest expects nothing to play after a fatal hit.
                if (!tracker.isDead()) {
                    ServerPlayNetworking.send(player,
                            new BGMStatePayload(tracker.getZone(), tracker.getState(), tracker.getCustomFolder()));
                }
            }
        });

        // SET adds a zone, and any other command is handled as a delete.
        ServerPlayNetworking.registerGlobalReceiver(BGMZoneCommandPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            // Cut toward zero, as the client command does.
            int x = (int) player.method_23317();
            // z is cut the same way, so -3.7 becomes -3, not the -4 that flooring would give.
            int z = (int) player.method_23321();
            // Zones are stored and looked up with this dimension id string alongside x and z.
            String dim = player.method_37908().method_27983().method_29177().toString();
            CustomZoneManager zones = CustomZoneManager.getInstance();
            if (payload.command() == BGMZoneCommandPayload.Command.SET) {
                // radius and folderName are passed on exactly as they arrive in the payload.
                zones.addZone(x, z, payload.radius(), payload.folderName(), dim);
                player.method_7353(class_2561.method_43470("§aAlmeLio: Zone §f'" + payload.folderName()
                        + "'§a created with radius §f" + payload.radius()
                        + "§a blocks at §f" + x + "§a, §f" + z + "§a."), false);
            } else {
                // The zone is looked up first, so the reply can name it, and a position outside
                // every zone gets an error and no list broadcast.
                CustomZone zone = zones.getZoneAt(x, z, dim);
                if (zone == null) {
                    player.method_7353(class_2561.method_43470("§cAlmeLio: You are not inside any custom zone."), false);
                    return;
                }
                zones.deleteZoneAt(x, z, dim);
                player.method_7353(class_2561.method_43470("§aAlmeLio: Zone §f'" + zone.folderName + "'§a deleted."), false);
            }
            // This is reached after a set or a successful delete; the early return above skips it
            // when nothing was deleted.
            sendZoneList(context.server());
        });
    }

    /**
     * Builds one payload from the current zones and sends that same object to every online player,
     * including the one who sent the command.
     */
    private static void sendZoneList(MinecraftServer server) {
        BGMZoneListPayload list = new BGMZoneListPayload(CustomZoneManager.getInstance().getAllZones());
        for (class_3222 player : server.method_3760().method_14571()) ServerPlayNetworking.send(player, list);
    }
}

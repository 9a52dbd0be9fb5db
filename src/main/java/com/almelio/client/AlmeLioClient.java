/*
 * Sets up the client side: BGMManager's tracked state is reset on disconnect and when a class_442
 * screen opens, a local ClientMusicTracker ticks only when the server cannot receive zone
 * commands, and server payloads for state, pause/resume and zone lists are passed to BGMManager.
 * It also binds a key that opens BGMSettingsScreen and registers the /almelio setzone and
 * deletezone commands. Whether BGMZoneCommandPayload.TYPE can be sent is the single test used to
 * choose between server-driven and local behaviour: with such a server, commands are forwarded;
 * otherwise zones are edited in ClientZoneManager at the player's own position.
 */
package com.almelio.client;

import com.almelio.network.BGMControlPayload;
import com.almelio.network.BGMStatePayload;
import com.almelio.network.BGMZoneCommandPayload;
import com.almelio.network.BGMZoneListPayload;
import com.almelio.server.CustomZone;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_442;
import net.minecraft.class_746;

import org.lwjgl.glfw.GLFW;

/**
 * Client entry point. It wires the reset hooks, the tick-driven tracker, the settings key and the
 * /almelio commands.
 */
@Environment(EnvType.CLIENT)
public class AlmeLioClient implements ClientModInitializer {

    /**
     * Assigned in onInitializeClient before the tick callback that polls it is registered.
     */
    private static class_304 settingsKey;
    /**
     * Kept in a field so its state persists between ticks; it is only ticked when the server
     * cannot take zone commands, so it does not run alongside a server tracker.
     */
    private static final ClientMusicTracker tracker = new ClientMusicTracker();

    @Override
    public void onInitializeClient() {
        // Initialise singletons
        BGMManager.getInstance();
        // Calling getInstance forces construction now, so BGMManager's constructor runs its
        // migration and folder creation at client start rather than on the first payload.
        ClientZoneManager.getInstance();

        // ── Cleanup on disconnect ──

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
                client.execute(() -> BGMManager.getInstance().onDisconnect()));

        // Also reset whenever the title screen is shown
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            // Called directly here, whereas the disconnect hook above defers its reset through
            // client.execute.
            if (screen instanceof class_442) {
                BGMManager.getInstance().onDisconnect();
            }
        });

        // ── Music tracking ticker ──

        // On a server running AlmeLio, the server's tracker drives the music instead.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!ClientPlayNetworking.canSend(BGMZoneCommandPayload.TYPE)) tracker.tick();
        });

        // Payload fields go straight to BGMManager; onStateUpdate ignores repeated states and
        // anything that arrives while paused.
        ClientPlayNetworking.registerGlobalReceiver(BGMStatePayload.TYPE, (payload, context) ->
                BGMManager.getInstance().onStateUpdate(payload.zone(), payload.state(), payload.customFolder()));
        ClientPlayNetworking.registerGlobalReceiver(BGMControlPayload.TYPE, (payload, context) -> {
            // Any command other than PAUSE is treated as a resume.
            if (payload.command() == BGMControlPayload.Command.PAUSE) BGMManager.getInstance().pause();
            else BGMManager.getInstance().resume();
        });
        // Creates the state subfolders for every zone the server lists, so they exist before the
        // player enters one of them.
        ClientPlayNetworking.registerGlobalReceiver(BGMZoneListPayload.TYPE, (payload, context) ->
                BGMManager.getInstance().prepareCustomZoneFolders(payload.zones()));

        // ── Keybind (B key) ──

        settingsKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.almelio.settings",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_B,
                "key.categories.misc"
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Looping drains every press queued during the tick, and the field_1755 null check
            // decides whether the screen is opened.
            while (settingsKey.method_1436()) {
                if (client.field_1755 == null) {
                    // Opened with a null parent, unlike the Mod Menu path, which passes its own
                    // parent screen.
                    client.method_1507(new BGMSettingsScreen(null));
                }
            }
        });

        // ── /almelio zone commands ──

        registerClientCommands();
    }

    /**
     * Command tree: /almelio setzone <radius> <folder> and /almelio deletezone.
     */
    private static void registerClientCommands() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(
                        ClientCommandManager.literal("almelio")
                                .then(ClientCommandManager.literal("setzone")
                                        .then(ClientCommandManager.argument("radius", IntegerArgumentType.integer(1, 10000))
                                                .then(ClientCommandManager.argument("folder", StringArgumentType.word())
                                                        .executes(ctx -> {
                                                            int radius = IntegerArgumentType.getInteger(ctx, "radius");
                                                            String folder = StringArgumentType.getString(ctx, "folder");

                                                            // The folder name becomes a path segment under
                                                            // Custom/ in BGMManager, so separators and '..' are
                                                            // refused; since this is a plain substring test, a
                                                            // name like 'a..b' is refused too.
                                                            if (folder.contains("/") || folder.contains("\\") || folder.contains("..")) {
                                                                ctx.getSource().sendFeedback(
                                                                        class_2561.method_43470("§cAlmeLio: Folder name may not contain path separators."));
                                                                // Returning 0 reports failure to Brigadier without
                                                                // throwing.
                                                                return 0;
                                                            }

                                                            // When the server accepts zone commands, the zone is
                                                            // left to the server and no local feedback is sent
                                                            // here.
                                                            if (ClientPlayNetworking.canSend(BGMZoneCommandPayload.TYPE)) {
                                                                ClientPlayNetworking.send(new BGMZoneCommandPayload(
                                                                        BGMZoneCommandPayload.Command.SET, radius, folder));
                                                                return 1;
                                                            }
                                                            class_746 player = ctx.getSource().getPlayer();
                                                            // The int cast truncates toward zero, e.g. -3.7
                                                            // becomes -3 rather than -4.
                                                            int x = (int) player.method_23317();
                                                            int z = (int) player.method_23321();
                                                            // The dimension identifier is passed along with the
                                                            // coordinates so zones are kept apart by dimension.
                                                            String dim = player.method_37908().method_27983().method_29177().toString();

                                                            ClientZoneManager.getInstance().addZone(x, z, radius, folder, dim);

                                                            ctx.getSource().sendFeedback(
                                                                    class_2561.method_43470("§aAlmeLio: Zone §f'" + folder
                                                                            + "'§a created with radius §f" + radius
                                                                            + "§a blocks at §f" + x + "§a, §f" + z + "§a."));
                                                            return 1;
                                                        })
                                                )))
                                .then(ClientCommandManager.literal("deletezone")
                                        .executes(ctx -> {
                                            if (ClientPlayNetworking.canSend(BGMZoneCommandPayload.TYPE)) {
                                                ClientPlayNetworking.send(new BGMZoneCommandPayload(
                                                        BGMZoneCommandPayload.Command.DELETE, 0, ""));
                                                return 1;
                                            }
                                            class_746 player = ctx.getSource().getPlayer();
                                            int x = (int) player.method_23317();
                                            int z = (int) player.method_23321();
                                            String dim = player.method_37908().method_27983().method_29177().toString();

                                            // Looked up first so the feedback can name the folder;
                                            // deleteZoneAt then removes the zone at the same
                                            // point.
                                            CustomZone zone = ClientZoneManager.getInstance().getZoneAt(x, z, dim);
                                            if (zone == null) {
                                                ctx.getSource().sendFeedback(
                                                        class_2561.method_43470("§cAlmeLio: You are not inside any custom zone."));
                                                return 0;
                                            }

                                            ClientZoneManager.getInstance().deleteZoneAt(x, z, dim);
                                            ctx.getSource().sendFeedback(
                                                    class_2561.method_43470("§aAlmeLio: Zone §f'" + zone.folderName + "'§a deleted."));
                                            return 1;
                                        }))
                        )
        );
    }
}

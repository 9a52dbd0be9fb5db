// Stand-in for the game's start (Minecraft with Fabric Loader). It reads fabric.mod.json from the class
// path, creates and calls the entrypoints as Fabric does, shows the title screen, then runs the game loop
// at 20 ticks a second and applies one command a line from standard input between two ticks, printing
// what the game would show (chat, screens). The README lists the commands. `join server` loads this
// class again in a class loader of its own, as a dedicated server with the `main` and `server`
// entrypoints; the two sides talk through a connection of JDK types only.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;
import com.terraformersmc.modmenu.gui.ModsScreen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.File;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
import net.minecraft.class_1282;
import net.minecraft.class_1308;
import net.minecraft.class_1548;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3176;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7157;
import net.minecraft.class_746;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public class Main {
    private static final List<class_5321<class_1937>> DIMENSIONS =
            List.of(class_1937.field_25179, class_1937.field_25180, class_1937.field_25181);
    private static final Map<String, Integer> KEYS = Map.of("ENTER", 257, "KP_ENTER", 335, "ESCAPE", 256,
            "TAB", 258, "BACKSPACE", 259, "SPACE", 32);

    private static final Set<String> MODEL_COMMANDS = Set.of("dim", "pos", "biome", "structure", "time", "mob", "mobs",
            "hurt", "heal", "respawn");

    private static final Map<String, List<Object>> entrypoints = new HashMap<>();
    /** The client (null on the dedicated server's side). */
    private static class_310 client;
    /** The integrated server in singleplayer, or on its own side the dedicated server. */
    private static MinecraftServer server;
    /** On the client's side: the dedicated server, once started. */
    private static BiFunction<String, Object, Object> dedicated;
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;
    private static final Map<class_5321<class_1937>, class_638> clientWorlds = new LinkedHashMap<>();
    private static int waitTicks;
    private static class_437 shownScreen;

    /**
     * The game folder is the first argument, or run when there is none, unlike the game, which
     * reads it from a --gameDir option.
     */
    public static void main(String[] args) throws Exception {
        // The game folder is set before any mod class loads.
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        Files.createDirectories(gameDir);
        FabricLoader.Impl.gameDir = gameDir;
        start();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add("quit");
        }, "Stdin");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (true) {
            if (waitTicks > 0) {
                waitTicks--;
            } else {
                String line;
                while (waitTicks == 0 && (line = lines.poll()) != null) {
                    run(line);
                    showScreenChange();
                }
            }
            tick();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
        }
    }

    /** Loads the mods' client side and shows the title screen. */
    public static class_310 start() throws Exception {
        client = new class_310();
        for (Object e : entrypoints("main")) ((ModInitializer) e).onInitialize();
        for (Object e : entrypoints("client")) ((ClientModInitializer) e).onInitializeClient();
        dispatcher = new CommandDispatcher<>();
        // Client commands are registered once, at start-up, into one dispatcher kept for the whole
        // run, unlike Fabric API, which rebuilds the dispatcher and fires this callback with the
        // connection's registries each time a world is joined.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
        client.method_1507(null);
        showScreenChange();
        return client;
    }

    /** One game tick: the server's, then the client's (queued tasks, then the end-of-tick events). */
    public static void tick() {
        // The integrated server ticks on this thread right before the client, in lockstep, unlike
        // the game, where it runs on a thread of its own.
        if (server != null) server.method_3748();
        if (dedicated != null) dedicated.apply("tick", null);
        client.method_1574();
        showScreenChange();
    }

    /** The instances of one entrypoint of every fabric.mod.json on the class path, made once. */
    public static synchronized List<Object> entrypoints(String name) throws Exception {
        if (!entrypoints.containsKey(name)) {
            List<Object> made = new ArrayList<>();
            for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject points = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (points == null || !points.has(name)) continue;
                    for (JsonElement e : points.getAsJsonArray(name)) {
                        String cls = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                        // Each entry must name a class with a no-argument constructor; Fabric's
                        // default adapter also takes Class::member references, which fail here.
                        made.add(Class.forName(cls).getDeclaredConstructor().newInstance());
                    }
                }
            }
            entrypoints.put(name, made);
        }
        return entrypoints.get(name);
    }

    /** Applies one command line; unknown or malformed lines print an error and change nothing. */
    public static void run(String line) {
        line = line.stripLeading();
        if (line.isBlank() || line.startsWith("#")) return;
        try {
            if (line.startsWith("/")) {
                chatCommand(line.substring(1));
                return;
            }
            String[] a = line.trim().split("\\s+");
            switch (a[0]) {
                case "join" -> join(a);
                case "dim" -> { need(a, 2); dimension(dimensionKey(a[1])); }
                case "pos" -> { need(a, 4); double x = num(a[1]), y = num(a[2]), z = num(a[3]); players().forEach(p -> p.method_5814(x, y, z)); }
                case "biome" -> { need(a, 2); biome(a); }
                case "structure" -> { need(a, 8); structure(a); }
                case "time" -> { need(a, 2); long t = Long.parseLong(a[1]); players(); clientWorlds.values().forEach(w -> w.timeOfDay = t); serverWorlds().forEach(w -> w.timeOfDay = t); }
                case "mob", "mobs" -> { need(a, 2); mob(a); }
                case "hurt" -> { need(a, 2); health(-(float) num(a[1])); }
                case "heal" -> { need(a, 2); health((float) num(a[1])); }
                case "respawn" -> respawn();
                case "disconnect" -> disconnect();
                case "wait" -> { need(a, 2); waitTicks = (int) Math.round(num(a[1]) * 20); }
                case "key" -> { need(a, 2); key(a[1]); }
                case "screen" -> printScreen();
                case "click" -> click(line.substring(line.indexOf(' ') + 1).trim());
                case "slide" -> { need(a, 3); slide(Integer.parseInt(a[1]), num(a[2])); }
                case "type" -> type(line.substring(Math.min(line.length(), 5)));
                case "drop" -> { need(a, 2); drop(line.substring(line.indexOf(' ') + 1)); }
                case "modmenu" -> modMenu();
                case "quit" -> { System.out.println("Stopping!"); System.exit(0); }
                default -> throw new IllegalArgumentException("Unknown command: " + a[0]);
            }
            // The dedicated server's side reads its own copy of the world model.
            if (client != null && ClientPlayNetworking.connection != null && MODEL_COMMANDS.contains(a[0])) {
                dedicated.apply("line", line);
            }
        } catch (Exception e) {
            System.out.println("[Error] " + (e.getMessage() != null ? e.getMessage() : e.toString()));
        }
    }

    // ── World ────────────────────────────────────────────────────────────────

    private static void join(String[] a) throws Exception {
        if (client.field_1724 != null) throw new IllegalStateException("Already in a world; disconnect first");
        boolean toServer = a.length > 1 && a[1].equals("server");
        if (a.length > 1 && !toServer) throw new IllegalArgumentException("join [server]");
        if (toServer && dedicated == null) dedicated = startDedicated();
        Map<class_2960, class_3195> clientStructures = new HashMap<>();
        // Each dimension gets its client world at join and keeps it until disconnect, unlike the
        // game, whose client holds one world and makes a new one at each dimension change, so
        // state set on a client world here outlives a trip away.
        for (class_5321<class_1937> key : DIMENSIONS) clientWorlds.put(key, newWorld(new class_638(key, clientStructures)));
        if (!toServer) {
            Path save = Files.createDirectories(FabricLoader.getInstance().getGameDir().resolve("saves").resolve("New World"));
            // No SERVER_STARTED event is fired for this integrated server and no
            // ServerPlayConnectionEvents.JOIN for its player, unlike Fabric API, which fires both
            // in singleplayer too.
            server = newServer(new class_1132(save));
            client.server = (class_1132) server;
            server.method_3760().method_14571().add(newServerPlayer());
        }
        class_638 overworld = clientWorlds.get(class_1937.field_25179);
        client.field_1687 = overworld;
        client.field_1724 = new class_746(overworld);
        client.field_1724.method_5814(0, 70, 0);
        // ClientPlayConnectionEvents.JOIN is never fired on joining, in either mode, unlike Fabric
        // API; only its DISCONNECT is.
        if (toServer) {
            ClientPlayNetworking.connection = dedicated;
            dedicated.apply("join", (BiFunction<String, Object, Object>) Main::fromServer);
        }
        client.method_1507(null);
        System.out.println("Joined " + (toServer ? "the dedicated server" : "a singleplayer world") + " at 0 70 0 in minecraft:overworld");
    }

    private static MinecraftServer newServer(MinecraftServer made) {
        Map<class_2960, class_3195> structures = new HashMap<>();
        for (class_5321<class_1937> key : DIMENSIONS) made.worlds.put(key, newWorld(new class_3218(key, structures)));
        return made;
    }

    private static class_3222 newServerPlayer() {
        class_3222 player = new class_3222(server.method_3847(class_1937.field_25179));
        player.method_5814(0, 70, 0);
        return player;
    }

    // ── The dedicated server, on a class loader of its own ───────────────────

    private static BiFunction<String, Object, Object> startDedicated() throws Exception {
        List<URL> urls = new ArrayList<>();
        if (Main.class.getClassLoader() instanceof URLClassLoader loader) {
            urls.addAll(Arrays.asList(loader.getURLs()));
        } else {
            for (String p : System.getProperty("java.class.path").split(File.pathSeparator)) urls.add(Path.of(p).toUri().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader());
        @SuppressWarnings("unchecked")
        BiFunction<String, Object, Object> endpoint = (BiFunction<String, Object, Object>) loader.loadClass(Main.class.getName())
                .getMethod("dedicatedServer", Path.class).invoke(null, FabricLoader.getInstance().getGameDir());
        return endpoint;
    }

    /** On the server's side: starts the dedicated server in <game folder>/world and returns its end of the connection. */
    public static BiFunction<String, Object, Object> dedicatedServer(Path gameDir) throws Exception {
        FabricLoader.Impl.gameDir = gameDir;
        for (Object e : entrypoints("main")) ((ModInitializer) e).onInitialize();
        for (Object e : entrypoints("server")) ((DedicatedServerModInitializer) e).onInitializeServer();
        server = newServer(new class_3176(Files.createDirectories(gameDir.resolve("world"))));
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        return Main::fromClient;
    }

    @SuppressWarnings("unchecked")
    private static Object fromClient(String kind, Object arg) {
        List<class_3222> players = server.method_3760().method_14571();
        switch (kind) {
            case "join" -> {
                class_3222 player = newServerPlayer();
                class_3244 handler = new class_3244(player, (BiFunction<String, Object, Object>) arg);
                players.add(player);
                ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, payload -> ServerPlayNetworking.send(player, payload), server);
            }
            case "leave" -> {
                // The dedicated side takes the first player as the client's, for leave and for c2s
                // alike, so it serves one client at a time, unlike a real server.
                class_3222 player = players.remove(0);
                ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
            }
            case "tick" -> server.method_3748();
            case "line" -> run((String) arg);
            case "canSend" -> { return ServerPlayNetworking.hasReceiver(class_2960.method_60654((String) arg)); }
            case "c2s" -> {
                Object[] packet = (Object[]) arg;
                ServerPlayNetworking.receive(server, players.get(0), class_2960.method_60654((String) packet[0]), (byte[]) packet[1]);
            }
            default -> throw new IllegalArgumentException(kind);
        }
        return null;
    }

    /** On the client's side: what the dedicated server sends. */
    private static Object fromServer(String kind, Object arg) {
        if (kind.equals("chat")) {
            System.out.println("[Chat] " + arg);
        } else {
            Object[] packet = (Object[]) arg;
            ClientPlayNetworking.receive(class_2960.method_60654((String) packet[0]), (byte[]) packet[1]);
        }
        return null;
    }

    private static <W extends class_1937> W newWorld(W world) {
        world.biome = biomeEntry("minecraft:plains", List.of());
        return world;
    }

    /** The players the model commands move: the client's and this side's server's. */
    private static List<class_1657> players() {
        List<class_1657> players = new ArrayList<>();
        if (client != null) players.add(player());
        if (server != null) players.addAll(server.method_3760().method_14571());
        if (players.isEmpty()) throw new IllegalStateException("No player");
        return players;
    }

    private static class_746 player() {
        if (client.field_1724 == null) throw new IllegalStateException("Not in a world; type join first");
        return client.field_1724;
    }

    private static List<class_3218> serverWorlds() {
        return server == null ? List.of() : new ArrayList<>(server.worlds.values());
    }

    private static class_5321<class_1937> dimensionKey(String id) {
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(id));
        if (!DIMENSIONS.contains(key)) throw new IllegalArgumentException("Unknown dimension: " + id);
        return key;
    }

    private static void dimension(class_5321<class_1937> key) {
        for (class_1657 p : players()) {
            p.method_51502(p instanceof class_746 ? clientWorlds.get(key) : server.method_3847(key));
        }
        if (client != null) client.field_1687 = clientWorlds.get(key);
    }

    private static class_6880<class_1959> biomeEntry(String id, List<String> tags) {
        Set<class_6862<class_1959>> tagKeys = tags.stream()
                .map(t -> class_6862.method_40092(class_7924.field_41236, class_2960.method_60654(t)))
                .collect(Collectors.toSet());
        return new class_6880.class_6883<>(class_5321.method_29179(class_7924.field_41236, class_2960.method_60654(id)), tagKeys);
    }

    private static void biome(String[] a) {
        class_6880<class_1959> entry = biomeEntry(a[1], Arrays.asList(a).subList(2, a.length));
        for (class_1657 p : players()) p.method_37908().biome = entry;
    }

    private static void structure(String[] a) {
        class_238 box = new class_238(num(a[2]), num(a[3]), num(a[4]), num(a[5]) + 1, num(a[6]) + 1, num(a[7]) + 1);
        for (class_1657 p : players()) {
            class_1937 w = p.method_37908();
            class_3195 structure = w.structureRegistry.computeIfAbsent(class_2960.method_60654(a[1]), id -> new class_3195());
            w.structureBoxes.computeIfAbsent(structure, s -> new ArrayList<>()).add(box);
        }
    }

    private static void mob(String[] a) {
        if (a[1].equals("clear")) {
            for (class_1657 p : players()) p.method_37908().entities.clear();
            return;
        }
        need(a, 5);
        if (!List.of("hostile", "creeper", "passive").contains(a[1])) throw new IllegalArgumentException("Unknown mob kind: " + a[1]);
        for (class_1657 p : players()) {
            class_1937 w = p.method_37908();
            class_1308 mob = switch (a[1]) {
                case "hostile" -> new class_1588(w);
                case "creeper" -> new class_1548(w);
                default -> new class_1308(w);
            };
            mob.method_5814(num(a[2]), num(a[3]), num(a[4]));
            if (mob instanceof class_1588) mob.method_5980(p);
            w.entities.add(mob);
        }
    }

    private static void health(float change) {
        for (class_1657 p : players()) {
            if (p.method_29504()) continue;
            p.method_6033(p.method_6032() + change);
            if (change < 0 && p instanceof class_3222) {
                // Health is set directly: only server players get AFTER_DAMAGE, with a new damage
                // source and the change as both base and taken amount, and no death event follows
                // at zero, unlike the game, where armor and the source shape the damage.
                ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(p, new class_1282(), -change, -change, false);
            }
        }
        if (client != null) System.out.println("Health: " + player().method_6032() + (player().method_29504() ? " (You died!)" : ""));
    }

    private static void respawn() {
        // The same player objects are revived in place at 0 70 0 with 20 health, and no respawn
        // event is fired, unlike the game, which makes new player entities at the spawn point, and
        // Fabric API, which fires ServerPlayerEvents.AFTER_RESPAWN.
        if (!players().get(0).method_29504()) throw new IllegalStateException("The player is not dead");
        dimension(class_1937.field_25179);
        for (class_1657 p : players()) {
            p.method_6033(20);
            p.method_5814(0, 70, 0);
        }
        if (client != null) System.out.println("Respawned at 0 70 0 in minecraft:overworld");
    }

    private static void disconnect() {
        player();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), client);
        if (ClientPlayNetworking.connection != null) dedicated.apply("leave", null);
        ClientPlayNetworking.connection = null;
        client.field_1724 = null;
        client.field_1687 = null;
        client.server = null;
        // The integrated server is dropped without being stopped or saved, unlike the game, and
        // Fabric API's SERVER_STOPPING and SERVER_STOPPED are never fired.
        server = null;
        clientWorlds.clear();
        client.method_1507(null);
    }

    // ── Chat commands ────────────────────────────────────────────────────────

    private static void chatCommand(String command) {
        FabricClientCommandSource source = new FabricClientCommandSource() {
            @Override public void sendFeedback(class_2561 message) { System.out.println("[Chat] " + message.getString()); }
            @Override public void sendError(class_2561 message) { System.out.println("[Chat] §c" + message.getString()); }
            @Override public class_746 getPlayer() { return client.field_1724; }
        };
        try {
            player();
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendError(class_2561.method_43470(e.getMessage()));
        }
    }

    // ── Screens and input ────────────────────────────────────────────────────

    private static void key(String name) {
        String upper = name.toUpperCase();
        Integer code = upper.length() == 1 ? Integer.valueOf(upper.charAt(0)) : KEYS.get(upper);
        if (code == null) throw new IllegalArgumentException("Unknown key: " + name);
        // Scancode and modifiers are always 0, so Shift or Control combinations cannot be sent,
        // unlike real keyboard input.
        if (client.field_1755 != null) client.field_1755.method_25404(code, 0, 0);
        else class_304.method_1420(code);
    }

    private static class_437 screen() {
        if (client.field_1755 == null) throw new IllegalStateException("No screen is open");
        return client.field_1755;
    }

    private static void showScreenChange() {
        if (client != null && client.field_1755 != shownScreen) {
            shownScreen = client.field_1755;
            System.out.println("[Screen] " + (shownScreen == null ? "(none: in game)" : shownScreen.method_25440().getString()));
        }
    }

    private static void printScreen() {
        class_437 s = screen();
        System.out.println("[Screen] " + s.method_25440().getString());
        for (class_339 w : s.method_25396()) {
            String kind = w instanceof class_4185 ? "button" : w instanceof class_357 ? "slider" : w instanceof class_342 ? "field" : "widget";
            String text = w instanceof class_342 f ? " text \"" + f.method_1882() + "\"" : "";
            System.out.println("  " + kind + " [" + w.method_25369().getString() + "]" + text + (w.field_22763 ? "" : " (inactive)"));
        }
        class_332 context = new class_332();
        s.method_25394(context, 0, 0, 0);
        for (String t : context.texts) System.out.println("  text \"" + t + "\"");
    }

    private static void click(String label) {
        for (class_339 w : screen().method_25396()) {
            if (w instanceof class_4185 b && strip(b.method_25369().getString()).equals(strip(label))) {
                if (!b.field_22763) throw new IllegalStateException("Button is inactive: " + label);
                b.method_25306();
                return;
            }
        }
        throw new IllegalArgumentException("No button: " + label);
    }

    private static String strip(String s) { return s.replaceAll("§.", ""); }

    private static void slide(int n, double value) {
        List<class_357> sliders = screen().method_25396().stream()
                .filter(w -> w instanceof class_357).map(w -> (class_357) w).toList();
        if (n < 1 || n > sliders.size()) throw new IllegalArgumentException("No slider " + n);
        if (value < 0 || value > 1) throw new IllegalArgumentException("A slider's value is 0..1");
        sliders.get(n - 1).method_25347(value);
        System.out.println("  slider [" + sliders.get(n - 1).method_25369().getString() + "]");
    }

    private static void type(String text) {
        class_437 s = screen();
        for (char c : text.toCharArray()) s.method_25400(c, 0);
    }

    private static void drop(String paths) {
        List<Path> list = new ArrayList<>();
        for (String p : paths.trim().split("\\s+(?=/)")) list.add(Path.of(p));
        screen().method_29638(list);
    }

    private static void modMenu() throws Exception {
        ModsScreen mods = new ModsScreen();
        client.method_1507(mods);
        // Every modmenu entrypoint's config screen is built at once and the last non-null one
        // stays open, unlike Mod Menu, which builds a mod's config screen only when its config
        // button is clicked.
        for (Object e : entrypoints("modmenu")) {
            class_437 config = ((ModMenuApi) e).getModConfigScreenFactory().create(mods);
            if (config != null) client.method_1507(config);
        }
    }

    // ── Parsing ──────────────────────────────────────────────────────────────

    private static void need(String[] a, int count) {
        if (a.length < count) throw new IllegalArgumentException("Missing arguments for " + a[0]);
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + s);
        }
    }
}

// Stand-in for the game's start (Minecraft with Fabric Loader). It reads fabric.mod.json from the class
// path, creates and calls the entrypoints as Fabric does, shows the title screen, then runs the game loop
// at 20 ticks a second and applies one command a line from standard input between two ticks, printing
// what the game would show (chat, screens). The README lists the commands.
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
import java.io.Reader;
import java.net.URL;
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
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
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
import net.minecraft.class_3195;
import net.minecraft.class_3218;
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

public class Main {
    private static final List<class_5321<class_1937>> DIMENSIONS =
            List.of(class_1937.field_25179, class_1937.field_25180, class_1937.field_25181);
    private static final Map<String, Integer> KEYS = Map.of("ENTER", 257, "KP_ENTER", 335, "ESCAPE", 256,
            "TAB", 258, "BACKSPACE", 259, "SPACE", 32);

    private static final Map<String, List<Object>> entrypoints = new HashMap<>();
    private static class_310 client;
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;
    private static final Map<class_5321<class_1937>, class_638> clientWorlds = new LinkedHashMap<>();
    private static int waitTicks;
    private static class_437 shownScreen;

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
        for (Object e : entrypoints("client")) ((ClientModInitializer) e).onInitializeClient();
        dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
        client.method_1507(null);
        showScreenChange();
        return client;
    }

    /** One game tick: the client's queued tasks and END_CLIENT_TICK. */
    public static void tick() {
        client.method_1574();
        showScreenChange();
    }

    /** The instances of one entrypoint of every fabric.mod.json on the class path, made once. */
    public static synchronized List<Object> entrypoints(String name) throws Exception {
        if (entrypoints.isEmpty()) {
            for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject points = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (points == null) continue;
                    for (Map.Entry<String, JsonElement> point : points.entrySet()) {
                        for (JsonElement e : point.getValue().getAsJsonArray()) {
                            String cls = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                            entrypoints.computeIfAbsent(point.getKey(), k -> new ArrayList<>())
                                    .add(Class.forName(cls).getDeclaredConstructor().newInstance());
                        }
                    }
                }
            }
        }
        return entrypoints.getOrDefault(name, List.of());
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
                case "pos" -> { need(a, 4); player().method_5814(num(a[1]), num(a[2]), num(a[3])); }
                case "biome" -> { need(a, 2); biome(a); }
                case "structure" -> { need(a, 8); structure(a); }
                case "time" -> { need(a, 2); long t = Long.parseLong(a[1]); player(); clientWorlds.values().forEach(w -> w.timeOfDay = t); serverWorlds().forEach(w -> w.timeOfDay = t); }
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
        } catch (Exception e) {
            System.out.println("[Error] " + (e.getMessage() != null ? e.getMessage() : e.toString()));
        }
    }

    // ── World ────────────────────────────────────────────────────────────────

    private static void join(String[] a) throws Exception {
        if (client.field_1724 != null) throw new IllegalStateException("Already in a world; disconnect first");
        Map<class_2960, class_3195> clientStructures = new HashMap<>();
        for (class_5321<class_1937> key : DIMENSIONS) clientWorlds.put(key, newWorld(new class_638(key, clientStructures)));
        Path save = FabricLoader.getInstance().getGameDir().resolve("saves").resolve("New World");
        Files.createDirectories(save);
        class_1132 server = new class_1132(save);
        Map<class_2960, class_3195> serverStructures = new HashMap<>();
        for (class_5321<class_1937> key : DIMENSIONS) server.worlds.put(key, newWorld(new class_3218(key, serverStructures)));
        client.server = server;
        class_638 overworld = clientWorlds.get(class_1937.field_25179);
        client.field_1687 = overworld;
        client.field_1724 = new class_746(overworld);
        client.field_1724.method_5814(0, 70, 0);
        server.method_3760().method_14571().add(new net.minecraft.class_3222(server.method_3847(class_1937.field_25179)));
        server.method_3760().method_14571().get(0).method_5814(0, 70, 0);
        client.method_1507(null);
        System.out.println("Joined a singleplayer world at 0 70 0 in minecraft:overworld");
    }

    private static <W extends class_1937> W newWorld(W world) {
        world.biome = biomeEntry("minecraft:plains", List.of());
        return world;
    }

    /** The players the model commands move: the client's and the server's. */
    private static List<class_1657> players() {
        player();
        List<class_1657> players = new ArrayList<>(List.of(client.field_1724));
        if (client.server != null) players.addAll(client.server.method_3760().method_14571());
        return players;
    }

    private static class_746 player() {
        if (client.field_1724 == null) throw new IllegalStateException("Not in a world; type join first");
        return client.field_1724;
    }

    private static List<class_3218> serverWorlds() {
        return client.server == null ? List.of() : new ArrayList<>(client.server.worlds.values());
    }

    private static class_5321<class_1937> dimensionKey(String id) {
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(id));
        if (!DIMENSIONS.contains(key)) throw new IllegalArgumentException("Unknown dimension: " + id);
        return key;
    }

    private static void dimension(class_5321<class_1937> key) {
        for (class_1657 p : players()) {
            p.method_51502(p instanceof class_746 ? clientWorlds.get(key) : client.server.method_3847(key));
        }
        client.field_1687 = clientWorlds.get(key);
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
            if (!p.method_29504()) p.method_6033(p.method_6032() + change);
        }
        System.out.println("Health: " + player().method_6032() + (player().method_29504() ? " (You died!)" : ""));
    }

    private static void respawn() {
        if (!player().method_29504()) throw new IllegalStateException("The player is not dead");
        dimension(class_1937.field_25179);
        for (class_1657 p : players()) {
            p.method_6033(20);
            p.method_5814(0, 70, 0);
        }
        System.out.println("Respawned at 0 70 0 in minecraft:overworld");
    }

    private static void disconnect() {
        player();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_634(), client);
        client.field_1724 = null;
        client.field_1687 = null;
        client.server = null;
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
        if (client.field_1755 != null) client.field_1755.method_25404(code, 0, 0);
        else class_304.method_1420(code);
    }

    private static class_437 screen() {
        if (client.field_1755 == null) throw new IllegalStateException("No screen is open");
        return client.field_1755;
    }

    private static void showScreenChange() {
        if (client.field_1755 != shownScreen) {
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

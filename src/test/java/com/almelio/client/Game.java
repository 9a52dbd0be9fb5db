package com.almelio.client;

import com.almelio.client.audio.BGMPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

/** Drives the game stand-in's start from a test; surefire gives each test class its own JVM. */
final class Game {
    private Game() {}

    static class_310 start(Path gameDir) throws Exception {
        FabricLoader.Impl.gameDir = gameDir;
        return Main.start();
    }

    static void run(String... lines) {
        for (String line : lines) Main.run(line);
    }

    /** Runs one line and returns what the game printed. */
    static String output(String line) { return output(line, 0); }

    /** Runs one line, then some ticks, and returns what the game printed. */
    static String output(String line, int ticks) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Main.run(line);
            ticks(ticks);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) Main.tick();
    }

    /** Ticks until the condition holds, for work the game finishes off its thread. */
    static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Main.tick();
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("Timed out");
    }

    static Path profile() { return BGMConfig.getActiveProfileRoot(); }

    /** Puts the test MP3 into each folder, relative to the active profile. */
    static void mp3(String... folders) throws Exception {
        for (String folder : folders) {
            Path dir = Files.createDirectories(profile().resolve(folder));
            try (InputStream in = Game.class.getResourceAsStream("/tone.mp3")) {
                Files.copy(in, dir.resolve("tone.mp3"), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The folder the player is playing from, relative to the active profile, or null when stopped. */
    static String playing() throws Exception {
        BGMPlayer player = BGMPlayer.getInstance();
        File folder = (File) field(player, "targetFolder");
        if (!(boolean) field(player, "active") || folder == null) return null;
        return profile().relativize(folder.toPath()).toString();
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }
}

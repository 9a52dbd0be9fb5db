// Stand-in for Minecraft's MinecraftServer: its worlds by dimension, its save folder and its players.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;

public abstract class MinecraftServer {
    /** Stand-in state: the worlds, made by the start. */
    public final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final Path saveDir;
    private final class_3324 playerManager = new class_3324();

    protected MinecraftServer(Path saveDir) { this.saveDir = saveDir; }

    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }

    public Path method_27050(class_5218 savePath) { return saveDir.resolve(savePath.relativePath()).normalize(); }

    public class_3324 method_3760() { return playerManager; }
}

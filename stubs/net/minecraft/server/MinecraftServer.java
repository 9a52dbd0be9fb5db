// Stand-in for Minecraft's MinecraftServer: its worlds by dimension, its save folder, its players,
// and a task queue run on its thread each tick.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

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
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    protected MinecraftServer(Path saveDir) { this.saveDir = saveDir; }

    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }

    public Path method_27050(class_5218 savePath) { return saveDir.resolve(savePath.relativePath()).normalize(); }

    public class_3324 method_3760() { return playerManager; }

    public void execute(Runnable task) { tasks.add(task); }

    /** One server tick: the queued tasks, then END_SERVER_TICK. */
    public void method_3748() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}

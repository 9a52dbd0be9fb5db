// Stand-in for Minecraft's MinecraftClient (class_310): the player, world and screen, a task queue run
// on the game thread each tick, and the integrated server in singleplayer.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    /** The window's size in GUI units (854×480 at scale 2). */
    public static final int WIDTH = 427, HEIGHT = 240;
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    /** Stand-in state: the integrated server while in singleplayer. */
    public class_1132 server;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310() { instance = this; }

    public static class_310 method_1551() { return instance; }

    public void method_1507(class_437 screen) {
        if (screen == null && field_1687 == null) screen = new class_442();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, WIDTH, HEIGHT);
    }

    public void execute(Runnable task) { tasks.add(task); }

    public class_1132 method_1576() { return server; }

    /** One client tick: the queued tasks, then END_CLIENT_TICK. */
    public void method_1574() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}

// Stand-in for Minecraft's MinecraftDedicatedServer (class_3176).
package net.minecraft;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class class_3176 extends MinecraftServer {
    public class_3176(Path saveDir) { super(saveDir); }
}

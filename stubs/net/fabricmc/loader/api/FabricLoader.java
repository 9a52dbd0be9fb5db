// Stand-in for Fabric Loader's FabricLoader: the game folder, set by the start, and its config folder.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    static FabricLoader getInstance() { return Impl.INSTANCE; }

    Path getGameDir();

    default Path getConfigDir() { return getGameDir().resolve("config"); }

    /** The start sets the game folder here before any mod class loads. */
    final class Impl implements FabricLoader {
        static final Impl INSTANCE = new Impl();
        public static volatile Path gameDir = Path.of("run").toAbsolutePath();

        @Override public Path getGameDir() { return gameDir; }
    }
}

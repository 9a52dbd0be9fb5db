/*
 * Builds an old flat layout under config/almelio before the game starts: zone folders, a
 * custom_zones.json and a properties file. After one start it checks that the layout moved into
 * profiles/Profile 1, that the zone was loaded, that missing folders were created and that
 * out-of-range settings were clamped. The setters are then checked for the same clamping.
 */
package com.almelio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The first start with an old flat layout and a hand-edited almelio.properties. */
class MigrationTest {
    @TempDir static Path game;

    @Test
    void oldFlatLayoutMovesIntoProfileOneAndConfigIsClamped() throws Exception {
        // Everything is written before Game.start, because the move happens during startup.
        Path root = Files.createDirectories(game.resolve("config/almelio"));
        Files.createDirectories(root.resolve("Overworld/Plains/Calm/Day"));
        Files.writeString(root.resolve("Overworld/Plains/Calm/Day/song.mp3"), "x");
        Files.createDirectories(root.resolve("Nether/Calm/Day"));
        Files.createDirectories(root.resolve("The End/Tense"));
        Files.createDirectories(root.resolve("Custom/Boss/Tense"));
        Files.writeString(root.resolve("custom_zones.json"),
                "[{\"x\":5,\"z\":5,\"radius\":9,\"folderName\":\"Boss\",\"dimension\":\"minecraft:overworld\"}]");
        // The active profile already names Profile 1, the folder the old layout moves into.
        Files.writeString(root.resolve("almelio.properties"), "volume=1.5\ncrossfade_seconds=0.2\nactive_profile=Profile 1\n");

        Game.start(game);

        Path profile = root.resolve("profiles/Profile 1");
        assertTrue(Files.exists(profile.resolve("Overworld/Plains/Calm/Day/song.mp3")));
        assertTrue(Files.isDirectory(profile.resolve("The End/Tense")));
        assertTrue(Files.isDirectory(profile.resolve("Custom/Boss/Tense")));
        assertTrue(Files.exists(profile.resolve("custom_zones.json")));
        assertEquals("Boss", ClientZoneManager.getInstance().getAllZones().get(0).folderName);
        // Each old top-level entry must be gone from the config root after the move.
        for (String old : new String[]{"Overworld", "Nether", "The End", "Custom", "custom_zones.json"}) {
            assertFalse(Files.exists(root.resolve(old)), old);
        }
        // The tree is completed after the move.
        assertTrue(Files.isDirectory(profile.resolve("Overworld/Surface/Danger")));
        // Volume 1.5 is clamped to 1.0, the top of its range, and crossfade 0.2 comes back as 1.0,
        // its lowest allowed value.
        assertEquals(1.0f, BGMConfig.getVolume());
        assertEquals(1.0f, BGMConfig.getCrossfadeSeconds());
        assertEquals("Profile 1", BGMConfig.getActiveProfile());

        // The setters clamp as well: 20 s becomes 12, the top, and -1 volume becomes 0.
        BGMConfig.setCrossfadeSeconds(20f);
        BGMConfig.setVolume(-1f);
        assertEquals(12.0f, BGMConfig.getCrossfadeSeconds());
        assertEquals(0.0f, BGMConfig.getVolume());
    }
}

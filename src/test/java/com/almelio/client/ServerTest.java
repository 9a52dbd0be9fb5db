/*
 * Starts the game with a world that already holds a saved zone, then joins a dedicated server.
 * Place, state, death and zones therefore come from the server's payloads. after ticks 41 times,
 * one more than the 40-tick re-detection period. Zone commands are checked through the chat lines
 * the server sends back and through the world's almelio_zones.json.
 */
package com.almelio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almelio.MusicState;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A dedicated server running the mod, joined from the start. */
class ServerTest {
    @TempDir static Path game;

    private static String after(String... lines) throws Exception {
        Game.run(lines);
        Game.ticks(41);
        return Game.playing();
    }

    @Test
    void musicAndZonesFollowTheServer() throws Exception {
        // A zone the world already holds is read when the server starts.
        Files.createDirectories(game.resolve("world"));
        // Written before the start, so the server reads this zone file when it starts.
        Files.writeString(game.resolve("world/almelio_zones.json"),
                "[{\"x\":1000,\"z\":0,\"radius\":10,\"folderName\":\"Old\",\"dimension\":\"minecraft:overworld\"}]");
        Game.start(game);
        Game.mp3("Overworld/Plains/Calm/Day", "Overworld/Surface/Tense", "Custom/Old/Calm/Day", "Custom/Arena/Calm/Day");
        assertEquals("Overworld/Plains/Calm/Day", after("join server"));
        // Joining sends the zone list, and Old's folder tree is created in the active profile.
        assertTrue(Files.isDirectory(Game.profile().resolve("Custom/Old/Danger")));

        // The server searches 32 blocks for mobs that target the player.
        assertEquals("Overworld/Surface/Tense", after("mob hostile 25 70 0"));
        // Death pauses playback, so nothing plays.
        assertNull(after("mobs clear", "hurt 20"));
        assertEquals("Overworld/Plains/Calm/Day", after("respawn"));

        // Two ticks let the command reach the server and the chat reply come back; the player at
        // 0, 0 becomes the centre.
        assertTrue(Game.output("/almelio setzone 20 Arena", 2).contains("[Chat] §aAlmeLio: Zone §f'Arena'§a created with radius §f20§a blocks at §f0§a, §f0§a."));
        String zones = Files.readString(game.resolve("world/almelio_zones.json"));
        assertTrue(zones.contains("\"Arena\""), zones);
        // Server zones are kept in the world, not in the profile's custom_zones.json.
        assertFalse(Files.exists(Game.profile().resolve("custom_zones.json")));
        for (MusicState state : MusicState.VALUES) {
            assertTrue(Files.isDirectory(Game.profile().resolve("Custom/Arena").resolve(state.folderName)), state.folderName);
        }
        assertEquals("Custom/Arena/Calm/Day", after());
        // Moving to 1000, 0 enters the zone loaded from the file.
        assertEquals("Custom/Old/Calm/Day", after("pos 1000 70 0"));
        Game.run("pos 500 70 0");
        // 500, 0 lies outside both Arena (radius 20 at 0, 0) and Old (radius 10 at 1000, 0).
        assertTrue(Game.output("/almelio deletezone", 2).contains("[Chat] §cAlmeLio: You are not inside any custom zone."));
        Game.run("pos 0 70 0");
        assertTrue(Game.output("/almelio deletezone", 2).contains("[Chat] §aAlmeLio: Zone §f'Arena'§a deleted."));
        assertEquals("Overworld/Plains/Calm/Day", after());
        assertFalse(Files.readString(game.resolve("world/almelio_zones.json")).contains("Arena"));
    }
}

/*
 * Types /almelio setzone and deletezone into a joined client and checks the chat replies, the
 * active profile's custom_zones.json and which folder plays. The three tests run in order and
 * share their zones. Boss and Big remain after the first test. The second checks that refused
 * lines leave them as they are. The third checks that zones belong to the active profile.
 */
package com.almelio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almelio.MusicState;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** /almelio setzone and deletezone typed into the game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ZoneCommandTest {
    @TempDir static Path game;

    @BeforeAll
    static void join() throws Exception {
        Game.start(game);
        Game.mp3("Overworld/Plains/Calm/Day", "Custom/Big/Calm/Day", "Custom/Small/Calm/Day");
        // The player stands at 10.7, -3.7, so the saved centre shows the cut toward zero.
        Game.run("join", "pos 10.7 70 -3.7");
    }

    private static String after(String line) throws Exception {
        Game.run(line);
        Game.ticks(40);
        return Game.playing();
    }

    @Test @Order(1)
    void setzoneMakesAZoneWhoseFolderPlaysInside() throws Exception {
        // 10.7 and -3.7 become 10 and -3.
        assertTrue(Game.output("/almelio setzone 30 Boss").contains("§aAlmeLio: Zone §f'Boss'§a created with radius §f30§a blocks at §f10§a, §f-3§a."));
        String saved = Files.readString(Game.profile().resolve("custom_zones.json"));
        assertTrue(saved.contains("\"x\": 10") && saved.contains("\"z\": -3") && saved.contains("\"dimension\": \"minecraft:overworld\""), saved);
        for (MusicState state : MusicState.VALUES) {
            assertTrue(Files.isDirectory(Game.profile().resolve("Custom/Boss").resolve(state.folderName)), state.folderName);
        }
        // No MP3s in the zone's folder: the biome chain plays.
        assertEquals("Overworld/Plains/Calm/Day", after("time 1000"));
        // Big has MP3s, so it plays after the 40 ticks.
        assertEquals("Custom/Big/Calm/Day", after("/almelio setzone 20 Big"));
        Game.run("/almelio setzone 5 Small");
        // Small with radius 5 and Big with radius 20 both hold the player, and Small plays.
        assertEquals("Custom/Small/Calm/Day", after("time 1000"));
        // Deleting removes Small, the zone the player is in.
        assertTrue(Game.output("/almelio deletezone").contains("Zone §f'Small'§a deleted."));
        assertEquals("Custom/Big/Calm/Day", after("time 1000"));
        // At 100, 100 the player is outside Big, so the biome folder plays.
        assertEquals("Overworld/Plains/Calm/Day", after("pos 100 70 100"));
        assertTrue(Game.output("/almelio deletezone").contains("§cAlmeLio: You are not inside any custom zone."));
    }

    @Test @Order(2)
    void refusedLinesChangeNoZone() throws Exception {
        Path file = Game.profile().resolve("custom_zones.json");
        String before = Files.readString(file);
        // The radius must lie within 1 to 10000, and the command's argument check refuses anything
        // outside.
        assertTrue(Game.output("/almelio setzone 0 A").contains("Integer must not be less than 1, found 0"));
        assertTrue(Game.output("/almelio setzone 10001 A").contains("Integer must not be more than 10000, found 10001"));
        assertTrue(Game.output("/almelio setzone 10").contains("Unknown or incomplete command"));
        assertTrue(Game.output("/almelio setzone ten A").contains("Expected integer"));
        assertTrue(Game.output("/almelio makezone 10 A").contains("Incorrect argument for command"));
        // A slash ends the name argument, so a/b is refused as trailing data.
        assertTrue(Game.output("/almelio setzone 10 a/b").contains("trailing data"));
        // .. passes as a word but is refused by the mod's own check.
        assertTrue(Game.output("/almelio setzone 10 ..").contains("§cAlmeLio: Folder name may not contain path separators."));
        // The file is unchanged, and both Boss and Big remain.
        assertEquals(before, Files.readString(file));
        assertEquals(2, ClientZoneManager.getInstance().getAllZones().size());
    }

    @Test @Order(3)
    void zonesFollowTheActiveProfile() throws Exception {
        // Switching to a new profile loads its zone list, which is empty.
        BGMConfig.createProfile("Other");
        BGMManager.getInstance().switchProfile("Other");
        assertEquals(0, ClientZoneManager.getInstance().getAllZones().size());
        Game.run("/almelio setzone 7 Arena");
        // setzone writes to the file of the profile that is now active.
        assertTrue(Files.readString(Game.profile().resolve("custom_zones.json")).contains("Arena"));
        BGMManager.getInstance().switchProfile("Profile 1");
        // Back on Profile 1, its two zones return, with Boss first.
        assertEquals("Boss", ClientZoneManager.getInstance().getAllZones().get(0).folderName);
        assertEquals(2, ClientZoneManager.getInstance().getAllZones().size());
    }
}

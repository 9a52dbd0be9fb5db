/*
 * Starts the game once on an empty folder and checks that Profile 1 gets a Custom folder and a
 * folder for every pair of location zone and music state.
 */
package com.almelio.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almelio.LocationZone;
import com.almelio.MusicState;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The first start on an empty game folder. */
class StartTest {
    @TempDir static Path game;

    @Test
    void emptyGameFolderGetsTheFirstProfilesTree() throws Exception {
        // No config exists beforehand, so the startup itself must build this tree.
        Game.start(game);
        Path profile = game.resolve("config/almelio/profiles/Profile 1");
        assertTrue(Files.isDirectory(profile.resolve("Custom")));
        for (LocationZone zone : LocationZone.VALUES) {
            for (MusicState state : MusicState.VALUES) {
                assertTrue(Files.isDirectory(profile.resolve(zone.folderPath).resolve(state.folderName)), zone + " " + state);
            }
        }
    }
}

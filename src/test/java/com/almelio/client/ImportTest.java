/*
 * Tests profile import in one started client that has joined a world, both through the import
 * screen and through BGMProfileImporter directly. The zips are built on the fly, and each entry's
 * own name is written as its content. importedAs ticks until the settings screen shows the new
 * active profile. The tests share one profiles folder, so names made by one test are already taken
 * in the others.
 */
package com.almelio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Importing profiles by dropping zips and folders, and the importer's rules. */
class ImportTest {
    /**
     * Both temp folders are static, so the game folder and the dropped files last for the whole
     * class.
     */
    @TempDir static Path game;
    @TempDir static Path files;
    static class_310 client;
    static Path profiles;

    @BeforeAll
    static void start() throws Exception {
        client = Game.start(game);
        // The assertions check the importer's output directly under the game folder's
        // config/almelio/profiles.
        profiles = game.resolve("config/almelio/profiles");
        Game.run("join");
    }

    /**
     * Each file entry holds its own name as bytes, and names ending in a slash become directory
     * entries with no data.
     */
    private static Path zip(String name, String... entries) throws IOException {
        Path zip = files.resolve(name);
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                if (!entry.endsWith("/")) out.write(entry.getBytes());
                out.closeEntry();
            }
        }
        return zip;
    }

    private static void importedAs(String profile) throws Exception {
        // Game.until ticks the game until both the open screen and the active profile have
        // changed, and fails after 200 tries.
        Game.until(() -> client.field_1755 instanceof BGMSettingsScreen && BGMConfig.getActiveProfile().equals(profile));
        // The settings screen must also print the profile name as white text, with the §f prefix.
        assertTrue(Game.output("screen").contains("text \"§f" + profile + "\""));
    }

    @Test
    void droppedZipsAndFoldersBecomeActiveProfiles() throws Exception {
        // A single wrapper folder, which the importer strips, plus an entry whose .. steps would
        // climb out of the profile folder.
        Path zip = zip("My Pack.zip", "Wrapper/", "Wrapper/Overworld/Plains/Calm/Day/a.mp3", "Wrapper/../../escape.txt");
        Game.run("key B");
        // Key B is handled on the next tick, which opens the settings screen with its Import
        // button.
        Game.ticks(1);
        Game.run("click Import", "drop " + zip);
        // The zip's file name without .zip becomes the profile name, My Pack.
        importedAs("My Pack");
        assertTrue(Files.exists(profiles.resolve("My Pack/Overworld/Plains/Calm/Day/a.mp3")));
        // The climbing entry is not written next to the profiles.
        assertFalse(Files.exists(profiles.resolve("escape.txt")));

        // Onto the settings screen, a second time: a conflict name.
        Game.run("drop " + zip);
        // Dropping the same zip again: My Pack is taken, so the new name gets the suffix (2).
        importedAs("My Pack (2)");

        // The colon in the folder name becomes an underscore, which gives Night_ Set.
        Path folder = Files.createDirectories(files.resolve("Night: Set/Nether/Tense"));
        Files.writeString(folder.resolve("b.mp3"), "b");
        Game.run("click Import", "drop " + files.resolve("Night: Set"));
        importedAs("Night_ Set");
        assertTrue(Files.exists(profiles.resolve("Night_ Set/Nether/Tense/b.mp3")));

        // The failure text names only the file, not its full path.
        Game.run("click Import", "drop " + files.resolve("missing.zip"));
        Game.until(() -> Game.output("screen").contains("§cFailed: Source does not exist: missing.zip"));
        Path text = Files.writeString(files.resolve("notes.txt"), "x");
        // Cancel leaves the error before Import is opened again, and after this failure the import
        // screen stays open.
        Game.run("click Cancel", "click Import", "drop " + text);
        Game.until(() -> Game.output("screen").contains("§cFailed: Not a .zip file or directory: notes.txt"));
        assertInstanceOf(BGMImportScreen.class, client.field_1755);
    }

    @Test
    void zipIsUnwrappedOnlyWhenAllFoldersShareOneRoot() throws Exception {
        // Two top folders plus a top-level file, so nothing is unwrapped and A and B stay.
        String name = BGMProfileImporter.importProfile(zip("two.zip", "A/x.mp3", "B/y.mp3", "top.txt"));
        assertTrue(Files.exists(profiles.resolve(name).resolve("A/x.mp3")));
        assertTrue(Files.exists(profiles.resolve(name).resolve("B/y.mp3")));
        // Every folder shares W, so W is stripped, top.txt stays at the profile root, and the
        // backslash entry is split into folders as well.
        name = BGMProfileImporter.importProfile(zip("one.zip", "W/Nether/x.mp3", "top.txt", "W\\The End\\y.mp3"));
        assertTrue(Files.exists(profiles.resolve(name).resolve("Nether/x.mp3")));
        assertTrue(Files.exists(profiles.resolve(name).resolve("The End/y.mp3")));
        assertTrue(Files.exists(profiles.resolve(name).resolve("top.txt")));
        // A profile's own top folder is no wrapper.
        name = BGMProfileImporter.importProfile(zip("plains.zip", "Overworld/Plains/Calm/Day/x.mp3"));
        assertTrue(Files.exists(profiles.resolve(name).resolve("Overworld/Plains/Calm/Day/x.mp3")));
        // The entries that climb out with .. are dropped, while ok.txt is still imported.
        name = BGMProfileImporter.importProfile(zip("evil.zip", "../outside.txt", "sub/../../outside2.txt", "ok.txt"));
        assertTrue(Files.exists(profiles.resolve(name).resolve("ok.txt")));
        assertFalse(Files.exists(profiles.resolve("outside.txt")));
        assertFalse(Files.exists(profiles.resolve("outside2.txt")));
    }

    @Test
    void namesAreCleanedAndConflictsNumbered() throws Exception {
        // Each of the nine characters / \ : * ? " < > | becomes an underscore, and the outer
        // spaces are trimmed.
        assertEquals("a_b_c_d_e_f_g_h_i_j", BGMProfileImporter.sanitize(" a/b\\c:d*e?f\"g<h>i|j "));
        // A name made only of dots or only of spaces falls back to Imported Profile.
        assertEquals("Imported Profile", BGMProfileImporter.sanitize(".."));
        assertEquals("Imported Profile", BGMProfileImporter.sanitize("  "));
        // The 53-character name is shortened and comes back as the 41 x's, with no trailing
        // spaces.
        assertEquals("x".repeat(41), BGMProfileImporter.sanitize("x".repeat(41) + "       yyyyy"));
        Files.createDirectories(profiles.resolve("Taken"));
        Files.createDirectories(profiles.resolve("Taken (2)"));
        // Taken and Taken (2) both exist, so the numbering moves on to (3).
        assertEquals("Taken (3)", BGMProfileImporter.resolveConflict("Taken"));
        // The lowercase name also counts as taken, and the suffix keeps the caller's casing.
        assertEquals("taken (3)", BGMProfileImporter.resolveConflict("taken"));
        assertEquals("Free", BGMProfileImporter.resolveConflict("Free"));
        // Called directly, a missing source throws an IOException.
        assertThrows(IOException.class, () -> BGMProfileImporter.importProfile(files.resolve("none")));
    }
}

/*
 * Starts a joined client with two profiles, Profile 1 and Second, each holding a Plains MP3. It
 * opens the settings screen with key B and checks the text printed by the screen command, the
 * saved almelio.properties and the player's device. The two tests run in order. The first switches
 * profile, sets the sliders, deletes Second and closes. The second refuses bad names, then creates
 * a profile from the new profile screen.
 */
package com.almelio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almelio.client.audio.BGMPlayer;
import com.terraformersmc.modmenu.gui.ModsScreen;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The settings and new profile screens, driven by keys, clicks, sliders and typing. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ScreenTest {
    @TempDir static Path game;
    static class_310 client;

    @BeforeAll
    static void join() throws Exception {
        // Second is created before the start, so the game lists it as an existing profile.
        Files.createDirectories(game.resolve("config/almelio/profiles/Second"));
        client = Game.start(game);
        // The relative ../Second path puts the second MP3 into the Second profile, next to the
        // active one.
        Game.mp3("Overworld/Plains/Calm/Day", "../Second/Overworld/Plains/Calm/Day");
        Game.run("join");
        Game.ticks(1);
    }

    private static String properties() throws Exception {
        return Files.readString(game.resolve("config/almelio/almelio.properties"));
    }

    @Test @Order(1)
    void settingsSwitchesProfilesSetsVolumeAndCrossfadeAndDeletes() throws Exception {
        assertEquals("Overworld/Plains/Calm/Day", Game.playing());
        Game.run("key B");
        // The key is handled on the next tick, so the screen is checked after it.
        Game.ticks(1);
        assertInstanceOf(BGMSettingsScreen.class, client.field_1755);
        // With two profiles Delete is active; once one is left it shows as inactive.
        assertTrue(Game.output("screen").contains("button [Delete]\n"));

        // The > button steps to the next profile and saves it as active at once.
        Game.run("click >");
        assertTrue(properties().contains("active_profile=Second"));
        assertTrue(Game.output("screen").contains("text \"§fSecond\""));
        Game.ticks(1);
        // Second has its own Plains MP3, so the same relative folder plays from the new profile
        // root.
        assertEquals("Overworld/Plains/Calm/Day", Game.playing());
        assertTrue(Game.profile().endsWith("Second"));

        // Waits until a device exists, so its master volume can be read.
        Game.until(() -> currentVolume() != null);
        // Slider 1 is the volume: 0.5 shows as 50%, is saved, and reaches the device.
        assertTrue(Game.output("slide 1 0.5").contains("BGM Volume: 50%"));
        assertTrue(properties().contains("volume=0.5"));
        assertEquals(0.5f, currentVolume());
        // Slider 2 at its midpoint gives 6.5 s, halfway between 1 and 12.
        assertTrue(Game.output("slide 2 0.5").contains("Crossfade: 6.5s"));
        assertTrue(properties().contains("crossfade_seconds=6.5"));

        // The first click only asks for confirmation, and the folder is still there.
        Game.run("click Delete");
        assertTrue(Game.output("screen").contains("button [§cConfirm?]"));
        assertTrue(Files.isDirectory(game.resolve("config/almelio/profiles/Second")));
        Game.run("click Confirm?");
        // Confirming deletes the folder and falls back to Profile 1.
        assertFalse(Files.exists(game.resolve("config/almelio/profiles/Second")));
        assertTrue(properties().contains("active_profile=Profile 1"));
        assertTrue(Game.output("screen").contains("button [Delete] (inactive)"));

        Game.run("click Done");
        assertNull(client.field_1755);
        // Done on the settings screen opened through modmenu goes back to the ModsScreen instead
        // of closing.
        Game.run("modmenu", "click Done");
        assertInstanceOf(ModsScreen.class, client.field_1755);
        // Closes the screen so the next test starts with none open.
        client.method_1507(null);
    }

    private static Float currentVolume() {
        try {
            Object device = Game.field(BGMPlayer.getInstance(), "currentDevice");
            // Null while no device exists, so Game.until can keep polling.
            return device == null ? null : (Float) Game.field(device, "masterVolume");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test @Order(2)
    void newProfileChecksTheNameThenCreatesAndSwitches() throws Exception {
        Game.run("key B");
        Game.ticks(1);
        Game.run("click + New");
        // Create stays inactive for an empty name and for a name of only spaces.
        assertTrue(Game.output("screen").contains("button [Create] (inactive)"));
        Game.run("type    ");
        assertTrue(Game.output("screen").contains("button [Create] (inactive)"));
        // Each refused name shows its message in red: a slash, the dot names, and Profile 1
        // written in another case.
        String[][] refused = {{"a|b/c", "Name contains invalid character: /"}, {"..", "Invalid profile name."},
                {".", "Invalid profile name."}, {"PROFILE 1", "A profile with that name already exists."}};
        for (String[] name : refused) {
            // Cancel and reopen for each name, so the field starts empty.
            Game.run("click Cancel", "click + New", "type " + name[0], "click Create");
            assertTrue(Game.output("screen").contains("text \"§c" + name[1] + "\""), name[0]);
        }
        // None of the refused names made a profile.
        assertEquals(1, BGMConfig.getProfileNames().size());

        // Enter acts like Create.
        Game.run("click Cancel", "click + New", "type Horror", "key Enter");
        assertInstanceOf(BGMSettingsScreen.class, client.field_1755);
        assertTrue(Game.output("screen").contains("text \"§fHorror\""));
        assertTrue(properties().contains("active_profile=Horror"));
        // The new profile gets the full folder tree, down to The End/End City/Danger.
        assertTrue(Files.isDirectory(game.resolve("config/almelio/profiles/Horror/The End/End City/Danger")));
    }
}

/*
 * Runs one client with MP3s in a chosen set of folders and checks which folder plays after each
 * change of place, time, mobs, damage, death and screens. The tests run in order and share the
 * game's state, so each one leaves the player healthy and the mobs cleared for the next. after
 * runs some commands, ticks 40 times and reads the playing folder. passes shifts the tracker's
 * timestamps back so that time appears to pass without waiting.
 */
package com.almelio.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almelio.LocationZone;
import com.almelio.MusicState;
import com.almelio.client.audio.BGMPlayer;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_442;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Music by place and situation: one game, ticked by hand; zones are re-detected every 40 ticks. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MusicTest {
    @TempDir static Path game;

    @BeforeAll
    static void startWithSomeMp3s() throws Exception {
        Game.start(game);
        // Folders left without MP3s, such as Forest's, make the lookup fall back to another folder
        // for the same state.
        Game.mp3("Overworld/Plains/Calm/Day", "Overworld/Plains/Calm/Night", "Overworld/Surface/Calm/Day",
                "Overworld/Surface/Tense", "Overworld/Surface/Alert", "Overworld/Surface/Danger",
                "Overworld/Caves/Calm/Day", "Overworld/Deepslate/Calm/Day", "Overworld/Trial Chambers/Calm/Day",
                "Nether/Calm/Day", "Nether/Bastion/Calm/Day", "Nether/Fortress/Calm/Day",
                "The End/Calm/Day", "The End/End City/Calm/Day");
        Game.run("join");
    }

    private static String after(String... lines) throws Exception {
        Game.run(lines);
        // 40 ticks is one re-detection period, so the result reflects the commands just run.
        Game.ticks(40);
        return Game.playing();
    }

    /** Moves the tracker's combat end and hits back in time, as if that much time had passed. */
    private static void passes(long ms) throws Exception {
        // tracker is read from a new AlmeLioClient instance, so it is a static field shared with
        // the running client.
        Object tracker = Game.field(new AlmeLioClient(), "tracker");
        long end = (long) Game.field(tracker, "combatEndTime");
        // An end time of 0 is left alone; any other value is moved back by ms so that much time
        // looks passed.
        if (end > 0) Game.setField(tracker, "combatEndTime", end - ms);
        @SuppressWarnings("unchecked") List<Long> hits = (List<Long>) Game.field(tracker, "damageTimestamps");
        // Each recorded hit is shifted by the same amount, so the hit window ages as well.
        hits.replaceAll(t -> t - ms);
    }

    @Test @Order(1)
    void musicFollowsThePlace() throws Exception {
        assertEquals("Overworld/Plains/Calm/Day", after());
        // Night from 12000, and 35999 is Day again, so the clock wraps.
        assertEquals("Overworld/Plains/Calm/Night", after("time 12000"));
        assertEquals("Overworld/Plains/Calm/Day", after("time 35999"));
        // Forest has no MP3s: Surface's folder for the same state.
        assertEquals("Overworld/Surface/Calm/Day", after("biome minecraft:dark_forest is_forest"));
        // Height picks the underground zone: y 35 gives Caves and y 6 gives Deepslate.
        assertEquals("Overworld/Caves/Calm/Day", after("pos 0 35 0"));
        assertEquals("Overworld/Deepslate/Calm/Day", after("pos 0 6 0"));
        // A structure box around the player wins over the height zone at y 0.
        assertEquals("Overworld/Trial Chambers/Calm/Day", after("structure minecraft:trial_chambers -10 -10 -10 10 10 10", "pos 0 0 0"));
        assertEquals("Overworld/Plains/Calm/Day", after("pos 50 70 50", "biome minecraft:plains"));
        // Day and night belong to the overworld only.
        Game.run("time 13000");
        // The time is 13000, which is night, yet the Nether plays Calm/Day.
        assertEquals("Nether/Calm/Day", after("dim minecraft:the_nether"));
        assertEquals("Nether/Fortress/Calm/Day", after("structure minecraft:fortress 40 60 40 60 80 60"));
        // The player at 50 70 50 is inside both the fortress box and the bastion box, and Bastion
        // is expected.
        assertEquals("Nether/Bastion/Calm/Day", after("structure minecraft:bastion_remnant 45 65 45 55 75 55"));
        assertEquals("The End/Calm/Day", after("dim minecraft:the_end"));
        assertEquals("The End/End City/Calm/Day", after("structure minecraft:end_city 0 0 0 100 100 100"));
        Game.run("dim minecraft:overworld", "time 1000");
        assertEquals("Overworld/Plains/Calm/Day", after());
    }

    @Test @Order(2)
    void stateFollowsMobsHitsAndHealth() throws Exception {
        // A creeper and a passive mob 5 blocks away and a hostile mob 25 blocks away all leave the
        // state Calm.
        assertEquals("Overworld/Plains/Calm/Day", after("mob creeper 55 70 50", "mob passive 55 70 50", "mob hostile 75 70 50"));
        // A hostile mob 15 blocks away gives Tense, and with no Plains folder for Tense, Surface's
        // folder plays.
        assertEquals("Overworld/Surface/Tense", after("mob hostile 65 70 50"));
        assertEquals("Overworld/Surface/Tense", after("mobs clear"));
        // Tense still holds 14 s after combat ends and is gone by 15 s.
        passes(14_000);
        assertEquals("Overworld/Surface/Tense", after());
        passes(1_000);
        assertEquals("Overworld/Plains/Calm/Day", after());

        // Two hits within 4 s are combat; two 5 s apart are not.
        assertEquals("Overworld/Plains/Calm/Day", after("hurt 1"));
        passes(5_000);
        // This second hit comes 5 s after the first, so it is still Calm; the third hit, right
        // after it, makes two hits within 4 s.
        assertEquals("Overworld/Plains/Calm/Day", after("hurt 1"));
        assertEquals("Overworld/Surface/Tense", after("hurt 1"));

        // Low health: Danger in or within 30 s of combat, Alert after.
        assertEquals("Overworld/Surface/Danger", after("hurt 9"));
        passes(5_000);
        assertEquals("Overworld/Surface/Danger", after());
        // After 34 s of shifts it is still Danger; after 36 s it is Alert.
        passes(29_000);
        assertEquals("Overworld/Surface/Danger", after());
        passes(2_000);
        assertEquals("Overworld/Surface/Alert", after());
        // Healing lets the next test start from full health.
        Game.run("heal 20");
    }

    @Test @Order(3)
    void alertToDangerKeepsTheTrackPosition() throws Exception {
        // A single heavy hit with no combat leaves health low, which gives Alert.
        assertEquals("Overworld/Surface/Alert", after("hurt 12"));
        BGMPlayer player = BGMPlayer.getInstance();
        Object device = Game.field(player, "currentDevice");
        // Waits until the track has played at least 200 ms and the device did not change between
        // two reads, so before comes from a settled track.
        while (player.getElapsedMs() < 200 || Game.field(player, "currentDevice") != device) {
            device = Game.field(player, "currentDevice");
            Thread.sleep(1);
        }
        long before = player.getElapsedMs();
        // A nearby hostile mob turns low health into Danger, a change of folder from Alert.
        Game.run("mob hostile 55 70 50");
        // One tick is enough here, without waiting for the 40-tick detection.
        Game.ticks(1);
        assertEquals("Overworld/Surface/Danger", Game.playing());
        Object newDevice;
        while ((newDevice = Game.field(player, "currentDevice")) == null || newDevice == device) Thread.sleep(1);
        // The new track starts where the old one was, not at 0.
        long elapsed = player.getElapsedMs();
        // 20 ms of slack covers the time between reading before and the switch.
        assertTrue(elapsed >= before - 20, "new track at " + elapsed + " ms, old one was at " + before);
        Game.run("mobs clear", "heal 20");
    }

    @Test @Order(4)
    void deathPausesAndRespawnResumes() throws Exception {
        Game.ticks(1);
        // The previous test left music playing.
        assertTrue(Game.playing() != null);
        // A fatal hit stops playback, so playing gives null.
        assertNull(after("hurt 20"));
        // Respawning resumes the same Plains folder.
        assertEquals("Overworld/Plains/Calm/Day", after("respawn"));
        // An update made while paused is not kept, so the same one after resume plays.
        BGMManager manager = BGMManager.getInstance();
        manager.pause();
        manager.onStateUpdate(LocationZone.OVERWORLD_PLAINS, MusicState.CALM_DAY, null);
        manager.resume();
        manager.onStateUpdate(LocationZone.OVERWORLD_PLAINS, MusicState.CALM_DAY, null);
        assertEquals("Overworld/Plains/Calm/Day", Game.playing());
    }

    @Test @Order(5)
    void titleScreenAndDisconnectStopTheMusicAndTheNextWorldStartsFresh() throws Exception {
        // Opening a class_442 screen stops the music.
        class_310.method_1551().method_1507(new class_442());
        assertNull(Game.playing());
        // Closing the screen and one tick bring the same folder back.
        class_310.method_1551().method_1507(null);
        Game.ticks(1);
        assertEquals("Overworld/Plains/Calm/Day", Game.playing());
        Game.run("disconnect");
        Game.ticks(1);
        assertNull(Game.playing());
        // Disconnecting also clears the manager's current folder, so the next join starts fresh.
        assertNull(Game.field(BGMManager.getInstance(), "currentFolder"));
        assertEquals("Overworld/Plains/Calm/Day", after("join"));
    }
}

/*
 * Checks what the dedicated server relies on, in three tests. Each payload codec must turn a
 * message into bytes and back into an equal value, with no bytes left unread. PlayerMusicTracker
 * is ticked against a hand-built level and player. It must rank its music state from time of day,
 * targeting hostiles, health and recent damage, and must report death and respawn through flags
 * that clear on first read. CustomZoneManager must answer a point with the smallest zone of that
 * dimension, and each init on the same folder must read back what earlier calls saved.
 */
package com.almelio.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.almelio.LocationZone;
import com.almelio.MusicState;
import com.almelio.network.BGMControlPayload;
import com.almelio.network.BGMStatePayload;
import com.almelio.network.BGMZoneCommandPayload;
import com.almelio.network.BGMZoneListPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import net.minecraft.class_1548;
import net.minecraft.class_1588;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3176;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the dedicated server rests on: the payloads' codecs, the server tracker's rules and the world's zones. */
class ServerRulesTest {
    /**
     * JUnit gives each test method a fresh empty directory here; the zone test uses it as the
     * world folder, so saved zones never carry over between tests.
     */
    @TempDir Path world;

    /**
     * Encodes with method_10807, then decodes with method_10197 from a second buffer built from
     * the written bytes, so reading starts at the first byte written.
     */
    private static <T> T roundTrip(class_9139<class_9129, T> codec, T value) {
        class_9129 buf = new class_9129();
        codec.method_10807(buf, value);
        class_9129 read = new class_9129(buf.toByteArray());
        T decoded = codec.method_10197(read);
        // Every byte must be consumed: a codec that writes a field its decoder never reads fails
        // here even if the decoded value looks equal.
        assertEquals(0, read.readableBytes());
        return decoded;
    }

    @Test
    void payloadsSurviveTheBuffer() {
        // The null third field checks that the state codec carries an absent value as well as a
        // present one.
        for (BGMStatePayload p : List.of(new BGMStatePayload(LocationZone.END_CITY, MusicState.DANGER, "Boss Fight"),
                new BGMStatePayload(LocationZone.OVERWORLD_SURFACE, MusicState.CALM_DAY, null))) {
            assertEquals(p, roundTrip(BGMStatePayload.CODEC, p));
        }
        // Every control command is tried, so a newly added constant is covered without changing
        // the test.
        for (BGMControlPayload.Command c : BGMControlPayload.Command.values()) {
            assertEquals(c, roundTrip(BGMControlPayload.CODEC, new BGMControlPayload(c)).command());
        }
        // A five-digit radius and a name with a non-ASCII letter must both come back unchanged.
        BGMZoneCommandPayload set = new BGMZoneCommandPayload(BGMZoneCommandPayload.Command.SET, 10000, "Ärena");
        assertEquals(set, roundTrip(BGMZoneCommandPayload.CODEC, set));
        // The zones are checked field by field and in order; the x of -300 shows that negative
        // coordinates survive.
        BGMZoneListPayload list = roundTrip(BGMZoneListPayload.CODEC, new BGMZoneListPayload(List.of(
                new CustomZone(-300, 5, 20, "A", "minecraft:the_nether"), new CustomZone(1, 2, 3, "B", "minecraft:overworld"))));
        assertEquals(2, list.zones().size());
        CustomZone a = list.zones().get(0);
        assertEquals(List.of(-300, 5, 20, "A", "minecraft:the_nether"), List.of(a.x, a.z, a.radius, a.folderName, a.dimension));
        assertEquals("B", list.zones().get(1).folderName);
    }

    @Test
    void trackerFlagsDeathAndRespawnOnceAndRanksStates() {
        class_3218 level = new class_3218(class_1937.field_25179, new HashMap<>());
        // A plains biome key; with the player at y 70 the first tick reports OVERWORLD_PLAINS.
        level.biome = new class_6880.class_6883<>(class_5321.method_29179(class_7924.field_41236, class_2960.method_60654("plains")), java.util.Set.of());
        class_3222 player = new class_3222(level);
        player.method_5814(0, 70, 0);
        PlayerMusicTracker tracker = new PlayerMusicTracker();
        // Full health, no entities and the level's default time give CALM_DAY.
        tracker.tick(player);
        assertEquals(LocationZone.OVERWORLD_PLAINS, tracker.getZone());
        assertEquals(MusicState.CALM_DAY, tracker.getState());

        // Hostile mobs count within 32 blocks only while they target the player; creepers never.
        class_1588 stranger = new class_1588(level);
        // The stranger stands 30 blocks away, inside the range, but targets no one yet; the
        // creeper at 5 blocks does target the player.
        stranger.method_5814(30, 70, 0);
        class_1548 creeper = new class_1548(level);
        creeper.method_5814(5, 70, 0);
        creeper.method_5980(player);
        level.entities.addAll(List.of(stranger, creeper));
        tracker.tick(player);
        // Neither hostile counts yet, so the state stays calm.
        assertEquals(MusicState.CALM_DAY, tracker.getState());
        stranger.method_5980(player);
        tracker.tick(player);
        // Once the stranger targets the player, that single hostile is enough for TENSE.
        assertEquals(MusicState.TENSE, tracker.getState());
        // method_6033 sets health; at 8, with a hostile still targeting, the next tick rises to
        // DANGER.
        player.method_6033(8);
        tracker.tick(player);
        assertEquals(MusicState.DANGER, tracker.getState());

        // Health 0 makes the next tick mark the player dead.
        player.method_6033(0);
        tracker.tick(player);
        assertTrue(tracker.isDead());
        // The flag reads true once and that read clears it, so a caller acting on it fires once
        // per death.
        assertTrue(tracker.consumeDeathFlag());
        assertFalse(tracker.consumeDeathFlag());
        // While dead, the state keeps its last value instead of falling back to calm.
        assertEquals(MusicState.DANGER, tracker.getState());
        level.entities.clear();
        // With the entities gone and time at 12000, the next calm state is the night one.
        level.timeOfDay = 12000;
        // Health back at 20 counts as a respawn on the next tick.
        player.method_6033(20);
        tracker.tick(player);
        assertTrue(tracker.consumeRespawnFlag());
        assertFalse(tracker.consumeRespawnFlag());
        // Death cleared the combat history.
        assertEquals(MusicState.CALM_NIGHT, tracker.getState());
        // Two hits through onDamage, with no hostile nearby, raise the state to TENSE on the next
        // tick.
        tracker.onDamage();
        tracker.onDamage();
        tracker.tick(player);
        assertEquals(MusicState.TENSE, tracker.getState());
    }

    @Test
    void worldZonesPickTheSmallestAndAreReadBack() throws Exception {
        // init binds the manager singleton to this world folder; getInstance returns whatever the
        // latest init created.
        CustomZoneManager.init(new class_3176(world));
        CustomZoneManager zones = CustomZoneManager.getInstance();
        zones.addZone(0, 0, 50, "Big", "minecraft:overworld");
        // Small and Twin share the same centre and radius, so only the order they were added in
        // decides between them.
        zones.addZone(10, 0, 20, "Small", "minecraft:overworld");
        zones.addZone(10, 0, 20, "Twin", "minecraft:overworld");
        // Point (5, 0) lies inside all three zones. The radius-20 zones beat the radius-50 one,
        // and of the two equal ones the first added, Small, wins.
        assertEquals("Small", zones.getZoneAt(5, 0, "minecraft:overworld").folderName);
        // Point (-40, 0) is 50 blocks from (10, 0), outside the small pair, but only 40 from the
        // origin, inside Big.
        assertEquals("Big", zones.getZoneAt(-40, 0, "minecraft:overworld").folderName);
        // The same coordinates in another dimension find nothing.
        assertNull(zones.getZoneAt(5, 0, "minecraft:the_nether"));

        // A second init on the same folder starts from the saved file, which proves each addZone
        // wrote it.
        CustomZoneManager.init(new class_3176(world));
        zones = CustomZoneManager.getInstance();
        assertEquals(3, zones.getAllZones().size());
        // Deletion removes the zone getZoneAt would return, Small, which leaves Twin to answer the
        // same point.
        assertTrue(zones.deleteZoneAt(5, 0, "minecraft:overworld"));
        assertEquals("Twin", zones.getZoneAt(5, 0, "minecraft:overworld").folderName);
        assertFalse(zones.deleteZoneAt(500, 0, "minecraft:overworld"));
        // Reloading once more shows that the deletion was saved and that the remaining zones keep
        // their insertion order.
        CustomZoneManager.init(new class_3176(world));
        assertEquals(List.of("Big", "Twin"), CustomZoneManager.getInstance().getAllZones().stream().map(z -> z.folderName).toList());

        // A file that no longer parses is kept beside the new one, not overwritten.
        Path file = world.resolve("almelio_zones.json");
        // A truncated JSON array that cannot be parsed.
        Files.writeString(file, "[{\"folderName\":\"Kept\"");
        CustomZoneManager.init(new class_3176(world));
        // This add triggers the save, which must set the unparseable text aside before writing.
        CustomZoneManager.getInstance().addZone(0, 0, 5, "New", "minecraft:overworld");
        assertEquals("[{\"folderName\":\"Kept\"", Files.readString(world.resolve("almelio_zones.json.broken")));
        assertTrue(Files.readString(file).contains("New"));
    }
}

package com.almelio.server;

import com.almelio.LocationZone;
import com.almelio.MusicState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1308;
import net.minecraft.class_1548;
import net.minecraft.class_1588;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3449;
import net.minecraft.class_6880;
import net.minecraft.class_6908;
import net.minecraft.class_7924;

import org.jetbrains.annotations.Nullable;

/**
 * Per-player server-side state tracker that runs once per server tick.
 *    Detects the player's current music zone (biome / structure / Y-level)
 *    Detects player death and respawn events
 *    Determines the appropriate MusicState from nearby hostile mobs, low health,
 *     and recent damage events
 */
public class PlayerMusicTracker {

    private static final float LOW_HEALTH_THRESHOLD = 8.0f; // 4 hearts
    private static final int   MOB_SEARCH_RADIUS    = 32;   // blocks
    private static final long  TENSE_LINGER_MS      = 15_000L;  // ms after leaving combat -> TENSE
    private static final long  DANGER_LINGER_MS     = 30_000L;  // ms after leaving combat -> DANGER
    private static final long  REPEATED_DAMAGE_WINDOW_MS = 4_000L; // ms window for repeated damage check
    private static final int   REPEATED_DAMAGE_MIN_HITS  = 2;      // hits within window = repeated damage
    private static final int   ZONE_CHECK_INTERVAL_TICKS = 40;  // re-check zone every 2 seconds

    // Current state
    private LocationZone currentZone  = LocationZone.OVERWORLD_SURFACE;
    private MusicState   currentState = MusicState.CALM_DAY;

    // Combat tracking
    private final List<Long> damageTimestamps = new ArrayList<>();
    private long  combatEndTime     = 0L;  // -1 = in combat; 0 = no recent combat; >0 = combat ended at this time
    /** Starts one below the interval so the zone is checked on the very first tick. */
    private int   tickCounter       = ZONE_CHECK_INTERVAL_TICKS - 1;

    // Death / respawn tracking
    private boolean isDead    = false;
    private boolean deathFlag = false; // set when the player dies, cleared when consumed
    private boolean respawnFlag = false; // set when the player respawns, cleared when consumed

    // Custom zone overriding default zone detection
    @Nullable
    private String activeCustomFolder = null;
    /**
     * Called when the player takes damage from anything (mob, environment, etc.).
     * Only timestamps are recorded; the state is re-evaluated on the next tick.
     */
    public void onDamage() {
        // Wall-clock milliseconds. Entries are dropped only by pruning in determineState or by
        // resetCombatState.
        damageTimestamps.add(System.currentTimeMillis());
    }

    /**
     * Main tick: called every server tick.
     * Detects death/respawn, updates zone (every 2 s), and refreshes the music state while alive.
     */
    public void tick(class_3222 player) {
        // The counter starts at 39, so this first increment makes it 40 and the zone is detected
        // on the very first tick.
        tickCounter++;

        boolean currentlyDead = player.method_29504();

        // Detect death
        if (currentlyDead && !isDead) {
            // Flags fire only on a change since the previous tick and stay set until consumed.
            isDead = true;
            deathFlag = true;
            // Clearing the history stops hits taken before death from carrying TENSE or DANGER
            // past the respawn.
            resetCombatState();
        } else if (!currentlyDead && isDead) {
            // Detect respawn
            isDead = false;
            respawnFlag = true;
        }

        // While dead, the zone, custom folder and state keep their last living values.
        if (isDead) return;

        // Zone detection every 2 seconds (40 ticks)
        LocationZone newZone = (tickCounter % ZONE_CHECK_INTERVAL_TICKS == 0)
                ? detectZone(player)
                : currentZone;

        MusicState newState = determineState(player);

        currentZone  = newZone;
        currentState = newState;
    }

    // ---- Accessors -------------------------------------------------------

    public LocationZone getZone()  { return currentZone;  }
    public MusicState   getState() { return currentState; }
    public boolean      isDead()   { return isDead;       }

    /** Custom folder override from the matching CustomZone, or null if none. */
    @Nullable
    public String getCustomFolder() { return activeCustomFolder; }

    /** Returns true once and then resets the death flag. */
    public boolean consumeDeathFlag() {
        boolean v = deathFlag;
        deathFlag = false;
        return v;
    }

    /** Returns true once and then resets the respawn flag. */
    public boolean consumeRespawnFlag() {
        boolean v = respawnFlag;
        respawnFlag = false;
        return v;
    }

    /** Wipes combat history so state resets cleanly (e.g. on death). */
    public void resetCombatState() {
        damageTimestamps.clear();
        combatEndTime = 0L;
    }

    // State determination

    private MusicState determineState(class_3222 player) {
        long now = System.currentTimeMillis();
        // Pruning first keeps the list bounded to hits inside the 4 s window.
        pruneOldDamage(now);

        boolean inActiveCombat = checkMobsTargeting(player) || isRepeatedDamage(now);
        // Inclusive: exactly 8.0 counts as low health.
        boolean lowHealth = player.method_6032() <= LOW_HEALTH_THRESHOLD;
        if (inActiveCombat) {
            combatEndTime = -1L; // mark: currently in combat
        } else {
            // Set only on the tick combat ends, so later calm ticks do not push the end time
            // forward.
            if (combatEndTime < 0) combatEndTime = now; // combat just ended
        }

        // Combat ended at 100000 ms: at 112000 both flags hold (TENSE). At 120000 only the 30 s
        // flag holds, giving DANGER if health is low. At 131000 neither holds. A value of 0 never
        // counts.
        boolean combatRecent15 = combatEndTime < 0 || (combatEndTime > 0 && now - combatEndTime < TENSE_LINGER_MS);
        boolean combatRecent30 = combatEndTime < 0 || (combatEndTime > 0 && now - combatEndTime < DANGER_LINGER_MS);

        // --- State decision tree ---
        if (lowHealth) {
            // Low health outranks TENSE. With no combat in 30 s it gives ALERT, never a calm
            // state.
            return combatRecent30 ? MusicState.DANGER : MusicState.ALERT;
        }
        if (combatRecent15) {
            return MusicState.TENSE;
        }
        return isNight(player) ? MusicState.CALM_NIGHT : MusicState.CALM_DAY;
    }

    private boolean isNight(class_3222 player) {
        // Any dimension key other than class_1937.field_25179 never counts as night.
        if (player.method_51469().method_27983() != class_1937.field_25179) return false;
        // 36000 % 24000 = 12000 is night, and 11999 is day.
        long time = player.method_51469().method_8532() % 24000L;
        return time >= 12000L;
    }

    private boolean checkMobsTargeting(class_3222 player) {
        class_3218 level = player.method_51469();
        class_238 searchBox = player.method_5829().method_1014(MOB_SEARCH_RADIUS);
        List<class_1308> mobs = level.method_8390(
                class_1308.class,
                searchBox,
                mob -> mob instanceof class_1588 && !(mob instanceof class_1548) && player.equals(mob.method_5968())
        );
        return !mobs.isEmpty();
    }

    /**
     * Returns true when the player has been hit {@link #REPEATED_DAMAGE_MIN_HITS} times
     * or more within the last {@link #REPEATED_DAMAGE_WINDOW_MS} milliseconds.
     */
    private boolean isRepeatedDamage(long now) {
        long cutoff = now - REPEATED_DAMAGE_WINDOW_MS;
        // Inclusive boundary: hits at now-4000 and now-100 make two hits, so this returns true.
        long recentHits = damageTimestamps.stream().filter(t -> t >= cutoff).count();
        return recentHits >= REPEATED_DAMAGE_MIN_HITS;
    }

    private void pruneOldDamage(long now) {
        long cutoff = now - REPEATED_DAMAGE_WINDOW_MS;
        damageTimestamps.removeIf(t -> t < cutoff);
    }

    // Zone detection
    private LocationZone detectZone(class_3222 player) {
        class_3218 level = player.method_51469();
        class_2338 pos = player.method_24515();

        // Check custom zone first
        activeCustomFolder = null;
        // A custom zone only sets the folder, and the detection below still picks the
        // LocationZone. The dimension string must equal CustomZone.dimension exactly.
        var zoneManager = CustomZoneManager.getInstance();
        if (zoneManager != null) {
            String dim = level.method_27983().method_29177().toString();
            var custom = zoneManager.getZoneAt(pos.method_10263(), pos.method_10260(), dim);
            if (custom != null) {
                activeCustomFolder = custom.folderName;
            }
        }

        // The first match wins. Structures are checked before the plain dimension zone, and
        // bastion before fortress.
        if (level.method_27983() == class_1937.field_25180) {
            if (isInStructure(level, pos, "bastion_remnant")) return LocationZone.NETHER_BASTION;
            if (isInStructure(level, pos, "fortress"))        return LocationZone.NETHER_FORTRESS;
            return LocationZone.NETHER;
        }

        if (level.method_27983() == class_1937.field_25181) {
            if (isInStructure(level, pos, "end_city")) return LocationZone.END_CITY;
            return LocationZone.THE_END;
        }

        // Overworld structures
        if (isInStructure(level, pos, "trial_chambers")) return LocationZone.OVERWORLD_TRIAL_CHAMBERS;

        // Y-based underground layers
        if (pos.method_10264() <= 6)  return LocationZone.OVERWORLD_DEEPSLATE;
        // Trial chambers are checked first, so they win at any Y. Y 6 or below is deepslate, 7 to
        // 35 is caves, and above that the biome decides.
        if (pos.method_10264() <= 35) return LocationZone.OVERWORLD_CAVES;

        return detectOverworldBiome(level, pos);
    }

    private LocationZone detectOverworldBiome(class_3218 level, class_2338 pos) {
        class_6880<class_1959> biome = level.method_23753(pos);

        // The first matching rule wins. A biome in both the snow list and tag field_36515 yields
        // SNOW.
        if (biome.method_40220(class_6908.field_36509) ||
                biome.method_40220(class_6908.field_36508) ||
                biome.method_40220(class_6908.field_36510) ||
                isBiomePath(biome, "stony_shore"))            return LocationZone.OVERWORLD_OCEAN;

        if (biome.method_40220(class_6908.field_36516))          return LocationZone.OVERWORLD_JUNGLE;
        if (biome.method_40220(class_6908.field_36513) ||
                isBiomePath(biome, "desert"))                    return LocationZone.OVERWORLD_DESERT;
        if (biome.method_40220(class_6908.field_37392))          return LocationZone.OVERWORLD_SAVANNA;
        if (isBiomePath(biome, "swamp") ||
                isBiomePath(biome, "mangrove_swamp"))            return LocationZone.OVERWORLD_SWAMP;
        if (isBiomePath(biome, "mushroom_fields"))               return LocationZone.OVERWORLD_MUSHROOM;
        if (isBiomePath(biome, "snowy_plains") ||
                isBiomePath(biome, "ice_spikes") ||
                isBiomePath(biome, "frozen_peaks") ||
                isBiomePath(biome, "jagged_peaks") ||
                isBiomePath(biome, "snowy_slopes") ||
                isBiomePath(biome, "snowy_taiga") ||
                isBiomePath(biome, "grove"))                     return LocationZone.OVERWORLD_SNOW;
        if (biome.method_40220(class_6908.field_36515))           return LocationZone.OVERWORLD_TAIGA;
        if (biome.method_40220(class_6908.field_36512) ||
                biome.method_40220(class_6908.field_36514))  return LocationZone.OVERWORLD_MOUNTAINS;
        if (biome.method_40220(class_6908.field_36517))           return LocationZone.OVERWORLD_FOREST;
        if (isBiomePath(biome, "plains") ||
                isBiomePath(biome, "sunflower_plains") ||
                isBiomePath(biome, "meadow") ||
                isBiomePath(biome, "cherry_grove"))              return LocationZone.OVERWORLD_PLAINS;

        return LocationZone.OVERWORLD_SURFACE;
    }

    /** Checks if the biome's registry key path equals the given string (e.g. "desert"). */
    private boolean isBiomePath(class_6880<class_1959> biome, String path) {
        // Only the path is compared, so any namespace matches. A holder with no key gives false.
        return biome.method_40230()
                .map(k -> k.method_29177().method_12832().equals(path))
                .orElse(false);
    }

    /**
     * Checks if the given position lies in the named vanilla structure on the server.
     * Returns false if the structure is unknown or the lookup fails.
     */
    private boolean isInStructure(class_3218 level, class_2338 pos, String structureId) {
        try {
            class_2378<class_3195> registry =
                    level.method_30349().method_30530(class_7924.field_41246);
            // Structure ids are always looked up in the "minecraft" namespace.
            class_3195 structure = registry.method_10223(class_2960.method_60655("minecraft", structureId));
            if (structure == null) return false;
            class_3449 start = level.method_27056().method_38854(pos, structure);
            // Reference comparison with class_3449.field_16713. Any other start object counts as
            // inside.
            return start != class_3449.field_16713;
        } catch (Exception ignored) {
            return false;
        }
    }
}

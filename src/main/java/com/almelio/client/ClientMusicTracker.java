package com.almelio.client;

import com.almelio.LocationZone;
import com.almelio.MusicState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1308;
import net.minecraft.class_1548;
import net.minecraft.class_1588;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3449;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_6908;
import net.minecraft.class_746;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Drives BGMManager by analyzing the player's environment each client tick.
 * Determines music zone and active state from:
 *   - Dimension and biome
 *   - Nearby structures (via the integrated server's level)
 *   - Nearby hostile mobs
 *   - Health and damage history
 */
@Environment(EnvType.CLIENT)
public class ClientMusicTracker {

    // ── Config ───────────────────────────────────────────────────────────────
    private static final float LOW_HEALTH_THRESHOLD = 8.0f; // 4 hearts
    /**
     * Box extends this many blocks from the player's bounding box on every side, so the search
     * area is a box rather than a sphere and includes blocks above and below.
     */
    private static final int   MOB_SEARCH_RADIUS    = 20;   // blocks
    // In-combat windows: how long after the last hostile sighting / damage
    // before the player is considered "calm" again
    private static final long  TENSE_LINGER_MS   = 15_000L; // 15s after combat ends → CALM
    /**
     * Example: combat ends at 100000 ms. At 112000 low health gives DANGER and full health gives
     * TENSE. At 120000 it is DANGER or CALM. At 131000 it is ALERT or CALM.
     */
    private static final long  DANGER_LINGER_MS  = 30_000L; // 30s after combat ends → ALERT instead of DANGER
    // Repeated damage: if two or more hits within this window → in combat
    private static final long  REPEATED_DAMAGE_WINDOW_MS = 4_000L;
    /**
     * Two hits 3.5 s apart count as combat. Two hits 5 s apart do not, because the first has left
     * the window.
     */
    private static final int   REPEATED_DAMAGE_MIN_HITS  = 2;

    // ── State ────────────────────────────────────────────────────────────────
    private LocationZone currentZone    = LocationZone.OVERWORLD_SURFACE;
    private MusicState   currentState   = MusicState.CALM_DAY;
    @Nullable private String currentCustomFolder = null;

    /**
     * -1 means there is no baseline yet, so the next sample is only recorded and never counts as
     * damage.
     */
    private float lastKnownHealth = -1f;
    // Rolling damage timestamp log for repeated-hit detection
    private final List<Long> damageTimestamps = new ArrayList<>();
    /**
     * 0 means no combat since start or death. The linger checks require a positive end time, so 0
     * never counts as recent.
     */
    private long combatEndTime    = 0;  // -1 while in combat, otherwise when combat last ended
    /**
     * Incremented before the check, so the first tick reaches 40 and detects the zone at once.
     */
    private int  tickCounter      = ZONE_CHECK_INTERVAL_TICKS - 1;
    private boolean wasDead = false;
    private static final int ZONE_CHECK_INTERVAL_TICKS = 40;

    public void tick() {
        class_310 mc     = class_310.method_1551();
        class_746 player = mc.field_1724;
        class_638 level  = mc.field_1687;
        if (player == null || level == null) return;
        boolean dead = player.method_29504();
        // Clearing combat and damage history on death keeps a respawned player from resuming in
        // TENSE or DANGER.
        if (dead && !wasDead) {
            wasDead = true;
            combatEndTime = 0L;
            damageTimestamps.clear();
            lastKnownHealth = -1f;
            BGMManager.getInstance().pause();
            return;
        }
        if (!dead && wasDead) {
            wasDead = false;
            // Re-baseline on respawn so the change in health since the last sample is not recorded
            // as a hit.
            lastKnownHealth = player.method_6032();
            BGMManager.getInstance().resume();
        }
        if (dead) return;

        // ── Sample health for repeated-damage detection ──────────────────────
        float health = player.method_6032();
        // Only drops in health count. Healing and unchanged health add nothing.
        if (lastKnownHealth >= 0 && health < lastKnownHealth) {
            damageTimestamps.add(System.currentTimeMillis());
        }
        lastKnownHealth = health;

        // ── Zone detection (every 2s) ────────────────────────────────────────
        tickCounter++;
        // At 40 ticks this runs every 2 s. The custom zone folder is refreshed here too, not every
        // tick.
        if (tickCounter % ZONE_CHECK_INTERVAL_TICKS == 0) {
            currentZone = detectZone(player, level, mc);
        }

        // ── State detection (every tick) ─────────────────────────────────────
        currentState = determineState(player, level);

        // ── Delegate to BGMManager ───────────────────────────────────────────
        BGMManager.getInstance().onStateUpdate(currentZone, currentState, currentCustomFolder);
    }

    // ── Zone detection ───────────────────────────────────────────────────────

    private LocationZone detectZone(class_746 player, class_638 level, class_310 mc) {
        class_2338 pos = player.method_24515();
        String dim = level.method_27983().method_29177().toString();

        // Check custom zones (smallest containing zone wins)
        currentCustomFolder = null;
        // Custom folder is chosen separately from the returned zone. When zones overlap, the
        // smallest radius wins, and null means no custom zone contains the player.
        ClientZoneManager.getInstance().getAllZones().stream()
            .filter(z -> z.contains(pos.method_10263(), pos.method_10260(), dim))
            .min(Comparator.comparingInt(z -> z.radius))
            .ifPresent(z -> currentCustomFolder = z.folderName);

        // Dimension checks first (cheapest)
        if (level.method_27983() == class_1937.field_25180) {
            // Bastion is tested before fortress, so a position inside both reports NETHER_BASTION.
            if (isInStructure(pos, level, "bastion_remnant", mc)) return LocationZone.NETHER_BASTION;
            if (isInStructure(pos, level, "fortress",        mc)) return LocationZone.NETHER_FORTRESS;
            return LocationZone.NETHER;
        }
        if (level.method_27983() == class_1937.field_25181) {
            if (isInStructure(pos, level, "end_city", mc)) return LocationZone.END_CITY;
            return LocationZone.THE_END;
        }

        // Overworld: structure checks
        if (isInStructure(pos, level, "trial_chambers", mc)) return LocationZone.OVERWORLD_TRIAL_CHAMBERS;

        // Underground by height
        if (pos.method_10264() <= 6)   return LocationZone.OVERWORLD_DEEPSLATE;
        // y <= 6 is deepslate and 7 to 35 is caves. Trial chambers are tested first, so they win
        // at any height.
        if (pos.method_10264() <= 35)  return LocationZone.OVERWORLD_CAVES;

        // Biome-based overworld
        return detectOverworldBiome(level, pos);
    }

    // ── State detection ──────────────────────────────────────────────────────

    private MusicState determineState(class_746 player, class_638 level) {
        // Wall-clock time, so the linger and damage windows keep running while the game is paused.
        long now = System.currentTimeMillis();
        pruneOldDamage(now);

        // ── Is any hostile mob close? ────────────────────────────────────────
        boolean mobNearby = checkMobsNearby(player, level);

        // ── Is the player taking repeated damage? ────────────────────────────
        boolean repeatedDamage = isRepeatedDamage(now);

        // ── Are we in active combat? ─────────────────────────────────────────
        // Combat is active while a mob is close OR hits are repeating.
        boolean inActiveCombat = mobNearby || repeatedDamage;

        // ── Health check ─────────────────────────────────────────────────────
        boolean lowHealth = player.method_6032() <= LOW_HEALTH_THRESHOLD;

        // ── Track combat-end time for linger timers ──────────────────────────
        // Reset only when a hostile mob is near or damage is actively landing —
        // NOT on low health alone, so the linger always runs out eventually.
        if (!inActiveCombat) {
            // Only a transition out of combat (-1) records the end time. A later calm tick leaves
            // it unchanged, so the linger keeps counting from the first calm tick.
            if (combatEndTime < 0) combatEndTime = now;
        } else {
            combatEndTime = -1L;
        }

        boolean combatRecent15 = combatEndTime < 0 || (combatEndTime > 0 && now - combatEndTime < TENSE_LINGER_MS);
        boolean combatRecent30 = combatEndTime < 0 || (combatEndTime > 0 && now - combatEndTime < DANGER_LINGER_MS);

        // ── Priority: DANGER > ALERT > TENSE > CALM ──────────────────────────

        // Low health: DANGER during or shortly after combat, ALERT otherwise
        if (lowHealth) {
            return combatRecent30 ? MusicState.DANGER : MusicState.ALERT;
        }

        // Any active or recent combat → TENSE
        if (combatRecent15) return MusicState.TENSE;

        // Calm
        return isNight(level) ? MusicState.CALM_NIGHT : MusicState.CALM_DAY;
    }

    // ── Mob detection ────────────────────────────────────────────────────────

    private boolean checkMobsNearby(class_746 player, class_638 level) {
        class_238 search = player.method_5829().method_1014(MOB_SEARCH_RADIUS);
        return !level.method_8390(class_1308.class, search,
            mob -> mob instanceof class_1588 && !(mob instanceof class_1548)
        ).isEmpty();
    }

    /**
     * Counts timestamps inside the window. Example: hits at 0 and 3500 ms, checked at 3600, give a
     * cutoff of -400, so both count.
     */
    private boolean isRepeatedDamage(long now) {
        long cutoff = now - REPEATED_DAMAGE_WINDOW_MS;
        long count  = damageTimestamps.stream().filter(t -> t >= cutoff).count();
        return count >= REPEATED_DAMAGE_MIN_HITS;
    }

    /**
     * Keeps the log limited to the window so it cannot grow without bound.
     */
    private void pruneOldDamage(long now) {
        long cutoff = now - REPEATED_DAMAGE_WINDOW_MS;
        damageTimestamps.removeIf(t -> t < cutoff);
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private boolean isNight(class_638 level) {
        // Only the field_25179 dimension can be night. Every other dimension reports day.
        if (level.method_27983() != class_1937.field_25179) return false;
        long time = level.method_8532();
        // Day length is 24000 ticks and the second half counts as night. Example: time 36500 gives
        // 12500, which is night.
        return (time % 24000) >= 12000;
    }

    // Structure lookups need the integrated server, so this only works in singleplayer
    private boolean isInStructure(class_2338 pos, class_638 level, String structureId, class_310 mc) {
        MinecraftServer server = mc.method_1576();
        // Without an integrated server, structures are never detected and the zone falls through
        // to height or biome checks.
        if (server == null) return false;
        try {
            class_3218 serverLevel = server.method_3847(level.method_27983());
            if (serverLevel == null) return false;
            class_3195 structure =
                serverLevel.method_30349()
                    .method_30530(class_7924.field_41246)
                    .method_10223(class_2960.method_60655("minecraft", structureId));
            if (structure == null) return false;
            class_3449 start = serverLevel.method_27056().method_38854(pos, structure);
            // Any start other than field_16713 counts as being inside the structure.
            return start != class_3449.field_16713;
        } catch (Exception e) {
            // Any failure in the lookup is treated as not being in the structure.
            return false;
        }
    }

    /**
     * The first match wins, so check order decides overlaps. For example, "snowy_taiga" is taken
     * as SNOW before the taiga check runs.
     */
    private LocationZone detectOverworldBiome(class_638 level, class_2338 pos) {
        class_6880<class_1959> biome = level.method_23753(pos);
        if (biome.method_40220(class_6908.field_36509) || biome.method_40220(class_6908.field_36508)
                || biome.method_40220(class_6908.field_36510) || isBiomePath(biome, "stony_shore"))
            return LocationZone.OVERWORLD_OCEAN;
        if (biome.method_40220(class_6908.field_36516))    return LocationZone.OVERWORLD_JUNGLE;
        if (biome.method_40220(class_6908.field_36513) || isBiomePath(biome, "desert")) return LocationZone.OVERWORLD_DESERT;
        if (biome.method_40220(class_6908.field_37392))   return LocationZone.OVERWORLD_SAVANNA;
        if (isBiomePath(biome, "swamp") || isBiomePath(biome, "mangrove_swamp")) return LocationZone.OVERWORLD_SWAMP;
        if (isBiomePath(biome, "mushroom_fields")) return LocationZone.OVERWORLD_MUSHROOM;
        if (isBiomePath(biome, "snowy_plains") || isBiomePath(biome, "ice_spikes")
                || isBiomePath(biome, "frozen_peaks") || isBiomePath(biome, "jagged_peaks")
                || isBiomePath(biome, "snowy_slopes") || isBiomePath(biome, "snowy_taiga")
                || isBiomePath(biome, "grove"))
            return LocationZone.OVERWORLD_SNOW;
        if (biome.method_40220(class_6908.field_36515))           return LocationZone.OVERWORLD_TAIGA;
        if (biome.method_40220(class_6908.field_36512)
                || biome.method_40220(class_6908.field_36514))     return LocationZone.OVERWORLD_MOUNTAINS;
        if (biome.method_40220(class_6908.field_36517))          return LocationZone.OVERWORLD_FOREST;
        if (isBiomePath(biome, "plains")
                || isBiomePath(biome, "sunflower_plains")
                || isBiomePath(biome, "meadow")
                || isBiomePath(biome, "cherry_grove")) return LocationZone.OVERWORLD_PLAINS;
        return LocationZone.OVERWORLD_SURFACE;
    }

    private boolean isBiomePath(class_6880<class_1959> biome, String path) {
        // Compares only the key's path and ignores its namespace. A biome with no key never
        // matches.
        return biome.method_40230().map(k -> k.method_29177().method_12832().equals(path)).orElse(false);
    }
}

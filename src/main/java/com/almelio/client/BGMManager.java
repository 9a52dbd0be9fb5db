package com.almelio.client;

import com.almelio.AlmeLio;
import com.almelio.LocationZone;
import com.almelio.MusicState;
import com.almelio.client.audio.BGMPlayer;
import com.almelio.server.CustomZone;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.jetbrains.annotations.Nullable;

/**
 * Decides which music folder should be playing based on the player's current
 * location zone and music state, then delegates to {@link BGMPlayer}.
 */
@Environment(EnvType.CLIENT)
public class BGMManager {

    /**
     * Eager singleton, so the constructor runs on first use of the class.
     */
    private static final BGMManager INSTANCE = new BGMManager();

    private LocationZone currentZone;
    private MusicState   currentState;
    @Nullable private String currentCustomFolder;
    @Nullable private File   currentFolder;
    private boolean isPaused = false;
    /**
     * Moving between these two states keeps the playback position. Any other change starts the new
     * folder fresh.
     */
    private static final Set<MusicState> CARRY_POSITION_STATES =
            EnumSet.of(MusicState.ALERT, MusicState.DANGER);

    private BGMManager() {
        // Migration must run first. createFolderStructure creates profiles/, and migrateIfNeeded
        // treats an existing profiles/ as already migrated.
        migrateIfNeeded();
        createFolderStructure();
    }

    public static BGMManager getInstance() { return INSTANCE; }

    // ── Profile management ───────────────────────────────────────────────────

    /** Returns the currently active profile's root directory. */
    private Path getBaseDir() {
        return BGMConfig.getActiveProfileRoot();
    }

    /**
     * Switches to the named profile, rebuilds the folder structure, resets all
     * cached zone state (pausing any running music), and reloads custom zones.
     */
    public void switchProfile(String profileName) {
        // This must come first, because getBaseDir and the zone reload read the active profile.
        BGMConfig.setActiveProfile(profileName);
        createFolderStructure();
        ClientZoneManager.getInstance().reloadForProfile();
        // Pre-create custom zone folders for the new profile
        prepareCustomZoneFolders(ClientZoneManager.getInstance().getAllZones());
        // Clear cached state so the next state update triggers a full resolve
        pause();
        resume();
    }

    // ── State updates ────────────────────────────────────────────────────────

    public void onStateUpdate(LocationZone zone, MusicState state, @Nullable String customFolder) {
        // Nothing is recorded while paused, so the first update after resume() always transitions.
        if (isPaused) return;

        // Identical input returns here, so calling this every tick costs only the comparison.
        if (zone == currentZone && state == currentState
                && Objects.equals(customFolder, currentCustomFolder)) return;

        // This is captured before being overwritten, for the Alert/Danger check. After pause() it
        // is null, so no position is carried.
        MusicState previousState = currentState;
        currentZone         = zone;
        currentState        = state;
        currentCustomFolder = customFolder;

        // Ensure folder structure exists before we try to play from it
        if (customFolder != null) ensureCustomFolders(customFolder);

        File folder = resolveFolder(zone, state, customFolder);
        // Different inputs can resolve to the same folder. For example, Plains and Forest with
        // empty Tense folders both fall back to Overworld/Surface/Tense, and the current track
        // keeps playing.
        if (folder.equals(currentFolder)) return;
        currentFolder = folder;

        if (CARRY_POSITION_STATES.contains(state) && CARRY_POSITION_STATES.contains(previousState)) {
            // Alert↔Danger: continue at the same elapsed position in the new folder
            long elapsed = BGMPlayer.getInstance().getElapsedMs();
            BGMPlayer.getInstance().transitionToWithSeek(folder, elapsed);
        } else {
            BGMPlayer.getInstance().transitionTo(folder);
        }
    }

    // ── Pause controls ───────────────────────────────────────────────────────

    /** Pauses playback and resets tracked state so resume() always triggers a fresh transition. */
    public void pause() {
        isPaused            = true;
        currentZone         = null;
        currentState        = null;
        currentCustomFolder = null;
        currentFolder       = null;
        BGMPlayer.getInstance().pause();
    }

    /** Clears the paused flag; the next onStateUpdate will re-evaluate and transition. */
    public void resume() { isPaused = false; }

    /**
     * Unlike pause(), this stops playback and leaves isPaused false, so the first update after
     * reconnecting plays at once.
     */
    public void onDisconnect() {
        BGMPlayer.getInstance().stop();
        currentZone         = null;
        currentState        = null;
        currentCustomFolder = null;
        currentFolder       = null;
        isPaused            = false;
    }

    // ── Folder resolution ────────────────────────────────────────────────────

    private static final FilenameFilter MP3_FILTER = (dir, name) -> name.toLowerCase().endsWith(".mp3");

    /**
     * Resolves the folder to play from, respecting custom zone overrides.
     * If a custom zone is active and has MP3s in this state folder, that folder
     * is used. Otherwise falls back to the normal vanilla-biome resolution.
     */
    private File resolveFolder(LocationZone zone, MusicState state, @Nullable String customFolder) {
        // The custom folder wins only if its state subfolder holds MP3s. An empty one falls
        // through to the biome chain.
        if (customFolder != null) {
            File customDir = getBaseDir()
                    .resolve("Custom")
                    .resolve(customFolder)
                    .resolve(state.folderName)
                    .toFile();
            if (hasMp3s(customDir)) return customDir;
        }
        return resolveFolder(zone, state);
    }

    /**
     * Returns the folder to play from:
     *   Biome folder → Surface folder → the biome folder even if empty.
     */
    private File resolveFolder(LocationZone zone, MusicState state) {
        // 1. Try the exact biome folder
        File folder = getBaseDir().resolve(zone.folderPath).resolve(state.folderName).toFile();
        if (hasMp3s(folder)) return folder;

        // 2. Fall back to the same state folder under Overworld/Surface
        File fallback = getBaseDir().resolve(LocationZone.OVERWORLD_SURFACE.folderPath).resolve(state.folderName).toFile();
        if (hasMp3s(fallback)) return fallback;

        // 3. Nothing found — return the exact folder (will be empty)
        return folder;
    }

    /**
     * The extension match ignores case, so "Theme.MP3" counts. Files without .mp3 are never
     * considered.
     */
    private boolean hasMp3s(File folder) {
        if (!folder.isDirectory()) return false;
        String[] files = folder.list(MP3_FILTER);
        // list() can return null on an I/O error, which is treated as no MP3s.
        return files != null && files.length > 0;
    }

    // ── Custom zone folder pre-creation ──────────────────────────────────────

    /** Creates all state subfolders for every given custom zone on disk. */
    public void prepareCustomZoneFolders(List<CustomZone> zones) {
        for (CustomZone zone : zones) {
            ensureCustomFolders(zone.folderName);
        }
    }

    private void ensureCustomFolders(String customFolder) {
        for (MusicState state : MusicState.VALUES) {
            File dir = getBaseDir().resolve("Custom").resolve(customFolder).resolve(state.folderName).toFile();
            // Checking exists() first avoids a false warning, since mkdirs() also returns false
            // for a directory that already exists.
            if (!dir.exists() && !dir.mkdirs()) {
                AlmeLio.LOGGER.warn("AlmeLio: could not create folder: {}", dir.getPath());
            }
        }
    }

    // ── Folder structure creation ────────────────────────────────────────────

    private void createFolderStructure() {
        createFolderStructureAt(getBaseDir());
    }

    /** Creates all zone/state folders under the given root. Safe to call on fresh profiles. */
    public void createFolderStructureAt(Path root) {
        // Only the Custom/ root is created here. Per-zone custom folders appear when a zone is
        // used or prepared.
        root.resolve("Custom").toFile().mkdirs();
        for (LocationZone zone : LocationZone.VALUES) {
            for (MusicState state : MusicState.VALUES) {
                File dir = root.resolve(zone.folderPath).resolve(state.folderName).toFile();
                if (!dir.exists() && !dir.mkdirs()) {
                    AlmeLio.LOGGER.warn("AlmeLio: could not create folder: {}", dir.getPath());
                }
            }
        }
    }

    // ── Migration ────────────────────────────────────────────────────────────

    /**
     * One-time migration from the old flat structure (zone folders directly under config/almelio/)
     * to the new profiles/Profile 1/ structure.
     */
    private static void migrateIfNeeded() {
        Path bgmDir    = FabricLoader.getInstance().getConfigDir().resolve("almelio");
        Path profilesDir = bgmDir.resolve("profiles");

        // Already migrated
        if (profilesDir.toFile().exists()) return;

        // Nothing to migrate on a fresh install
        boolean hasOldContent = bgmDir.resolve("Overworld").toFile().exists()
                || bgmDir.resolve("Nether").toFile().exists()
                || bgmDir.resolve("The End").toFile().exists()
                || bgmDir.resolve("Custom").toFile().exists()
                || bgmDir.resolve("custom_zones.json").toFile().exists();
        // Profile 1 is created only when some entry from the flat layout is present.
        if (!hasOldContent) return;

        Path profile1 = profilesDir.resolve("Profile 1");
        // This also creates profiles/, so later starts skip migration even if some moves below
        // fail.
        profile1.toFile().mkdirs();

        AlmeLio.LOGGER.info("AlmeLio: Migrating existing config to profiles/Profile 1/ ...");

        // Move top-level zone folders
        for (String folder : new String[]{"Overworld", "Nether", "The End", "Custom"}) {
            File src = bgmDir.resolve(folder).toFile();
            if (src.exists()) {
                File dst = profile1.resolve(folder).toFile();
                // renameTo returns false instead of throwing. A failed move is logged, it stays in
                // the old place, and the other entries still migrate.
                if (!src.renameTo(dst)) {
                    AlmeLio.LOGGER.warn("AlmeLio: Could not move '{}' during migration", folder);
                }
            }
        }

        // Move custom_zones.json
        File zonesFile = bgmDir.resolve("custom_zones.json").toFile();
        if (zonesFile.exists()) {
            File dst = profile1.resolve("custom_zones.json").toFile();
            if (!zonesFile.renameTo(dst)) {
                AlmeLio.LOGGER.warn("AlmeLio: Could not move custom_zones.json during migration");
            }
        }

        AlmeLio.LOGGER.info("AlmeLio: Migration complete.");
    }
}

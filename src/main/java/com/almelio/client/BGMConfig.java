package com.almelio.client;

import com.almelio.AlmeLio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Persists AlmeLio user preferences to a simple key=value .properties file.
 * Stores master volume, crossfade duration and the active profile.
 * Path: .minecraft/config/almelio/almelio.properties
 */
@Environment(EnvType.CLIENT)
public class BGMConfig {

    /**
     * Resolved once at class load. It sits in the almelio directory next to profiles/, not inside
     * any profile.
     */
    private static final Path CONFIG_FILE =
            FabricLoader.getInstance().getConfigDir().resolve("almelio").resolve("almelio.properties");

    /**
     * These are the defaults, used when the file or a key is missing.
     */
    private static float volume          = 1.0f;
    private static float crossfadeSeconds = 3.0f;
    private static String activeProfile  = "Profile 1";

    static { load(); }

    public static float getVolume() { return volume; }

    public static void setVolume(float v) {
        // Clamped to 0..1, so 1.5 is stored as 1.0. Every setter rewrites the whole file at once.
        volume = Math.max(0.0f, Math.min(1.0f, v));
        save();
    }

    public static float getCrossfadeSeconds() { return crossfadeSeconds; }

    public static void setCrossfadeSeconds(float v) {
        // Clamped to 1..12 seconds, so 0.2 becomes 1.0 and 20 becomes 12.
        crossfadeSeconds = Math.max(1.0f, Math.min(12.0f, v));
        save();
    }

    /**
     * Root of the entire AlmeLio config directory.
     * e.g. .minecraft/config/almelio/
     */
    public static Path getConfigRoot() {
        return FabricLoader.getInstance().getConfigDir().resolve("almelio");
    }

    /**
     * Root of all profile directories.
     * e.g. .minecraft/config/almelio/profiles/
     */
    public static Path getProfilesRoot() {
        return getConfigRoot().resolve("profiles");
    }

    /**
     * Root directory of the currently active profile.
     * Contains the zone subfolders, Custom/ and custom_zones.json.
     * e.g. .minecraft/config/almelio/profiles/Profile 1/
     */
    public static Path getActiveProfileRoot() {
        return getProfilesRoot().resolve(activeProfile);
    }

    public static String getActiveProfile() { return activeProfile; }

    public static void setActiveProfile(String name) {
        // The name is used unchanged as a directory name under profiles/. No check is made here.
        activeProfile = name;
        save();
    }

    /** All profile names found on disk, sorted alphabetically. */
    public static List<String> getProfileNames() {
        File dir = getProfilesRoot().toFile();
        // With no profiles directory, or no subdirectories in it, the default name is still
        // returned, so callers never get an empty list.
        if (!dir.isDirectory()) return new ArrayList<>(List.of("Profile 1"));
        File[] dirs = dir.listFiles(File::isDirectory);
        if (dirs == null || dirs.length == 0) return new ArrayList<>(List.of("Profile 1"));
        return Arrays.stream(dirs)
                .map(File::getName)
                .sorted()
                .collect(Collectors.toList());
    }

    /** Creates the profile directory structure on disk. Safe to call if it already exists. */
    public static void createProfile(String name) {
        Path profileDir = getProfilesRoot().resolve(name);
        // Any existing path is left exactly as it is, even a partly built one. No folders are
        // added to it.
        if (profileDir.toFile().exists()) return;
        profileDir.toFile().mkdirs();
        // If BGMManager has not been created yet, this call runs its constructor first.
        BGMManager.getInstance().createFolderStructureAt(profileDir);
    }

    private static void load() {
        File file = CONFIG_FILE.toFile();
        // With no file, the defaults stay in place. Nothing is written until a setter calls
        // save().
        if (!file.exists()) return;
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
            volume           = Float.parseFloat(props.getProperty("volume",               "1.0"));
            // Loaded values are clamped again because the file can be edited by hand.
            volume           = Math.max(0.0f, Math.min(1.0f, volume));
            crossfadeSeconds = Float.parseFloat(props.getProperty("crossfade_seconds",    "3.0"));
            crossfadeSeconds = Math.max(1.0f, Math.min(12.0f, crossfadeSeconds));
            activeProfile    = props.getProperty("active_profile", "Profile 1");
        } catch (Exception e) {
            AlmeLio.LOGGER.warn("AlmeLio: Failed to load config: {}", e.getMessage());
        }
    }

    static void save() {
        File file = CONFIG_FILE.toFile();
        // The directory must exist before the file can be opened for writing.
        file.getParentFile().mkdirs();
        Properties props = new Properties();
        props.setProperty("volume",            String.valueOf(volume));
        props.setProperty("crossfade_seconds", String.valueOf(crossfadeSeconds));
        props.setProperty("active_profile",    activeProfile);
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, "AlmeLio Configuration");
        } catch (Exception e) {
            AlmeLio.LOGGER.warn("AlmeLio: Failed to save config: {}", e.getMessage());
        }
    }
}

/*
 * Keeps the circular music zones of the active profile, read from custom_zones.json when the
 * singleton is built and again on reloadForProfile. Each add or delete rewrites the whole file,
 * and the constructor, reloads and adds pass the list to BGMManager so it can prepare the zones'
 * folders. Lookups pick the smallest containing zone, so a small zone inside a larger one takes
 * over.
 */
package com.almelio.client;

import com.almelio.AlmeLio;
import com.almelio.server.CustomZone;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Manages custom BGM zones — areas with a radius, each assigned to a specific sound folder.
 *
 * Profile-aware: loads/saves from the active profile's custom_zones.json.
 */
@Environment(EnvType.CLIENT)
public class ClientZoneManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Static fields start in source order, so GSON must stay above INSTANCE: the constructor calls
     * load, which would otherwise see a null GSON.
     */
    private static final ClientZoneManager INSTANCE = new ClientZoneManager();

    private final List<CustomZone> zones = new ArrayList<>();

    private ClientZoneManager() {
        load();
        BGMManager.getInstance().prepareCustomZoneFolders(zones);
    }

    public static ClientZoneManager getInstance() { return INSTANCE; }

    /**
     * Reload zones for the current active profile.
     */
    public void reloadForProfile() {
        // Clearing comes first because load appends with addAll; without it, each reload would
        // duplicate every zone.
        zones.clear();
        load();
        BGMManager.getInstance().prepareCustomZoneFolders(zones);
    }

    // ── Queries ──────────────────────────────────────────────────────────────

    public List<CustomZone> getAllZones() { return new ArrayList<>(zones); }

    /**
     * Returns null when no zone contains the point; if zones of radius 50 and 10 both contain it,
     * the radius 10 zone is returned.
     */
    public CustomZone getZoneAt(int x, int z, String dimension) {
        return zones.stream()
            .filter(zone -> zone.contains(x, z, dimension))
            .min(Comparator.comparingInt(zone -> zone.radius))
            .orElse(null);
    }

    // ── Mutations ────────────────────────────────────────────────────────────

    public void addZone(int x, int z, int radius, String folderName, String dimension) {
        zones.add(new CustomZone(x, z, radius, folderName, dimension));
        save();
        BGMManager.getInstance().prepareCustomZoneFolders(zones);
    }

    public boolean deleteZoneAt(int x, int z, String dimension) {
        CustomZone target = getZoneAt(x, z, dimension);
        if (target == null) return false;
        zones.remove(target);
        save();
        return true;
    }

    // ── Persistence ──────────────────────────────────────────────────────────

    private Path getDataFile() {
        return BGMConfig.getActiveProfileRoot().resolve("custom_zones.json");
    }

    private void load() {
        File file = getDataFile().toFile();
        // With no file yet, the list simply stays empty.
        if (!file.exists()) return;
        try (Reader reader = new FileReader(file)) {
            Type listType = new TypeToken<List<CustomZone>>() {}.getType();
            List<CustomZone> loaded = GSON.fromJson(reader, listType);
            // Gson yields null for an empty file, which is treated as no zones.
            if (loaded != null) zones.addAll(loaded);
        } catch (Exception e) {
            // The unreadable file is moved aside, so the next save does not overwrite the zones in it.
            File aside = new File(file.getPath() + ".broken");
            AlmeLio.LOGGER.warn("AlmeLio: Failed to load custom zones, moved to {}: {}",
                    aside.getName(), e.getMessage());
            file.renameTo(aside);
        }
    }

    private void save() {
        File file = getDataFile().toFile();
        // Creates the profile directory on first save.
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            // The full list is written each time, replacing the file's previous contents.
            GSON.toJson(zones, writer);
        } catch (Exception e) {
            AlmeLio.LOGGER.warn("AlmeLio: Failed to save custom zones: {}", e.getMessage());
        }
    }
}

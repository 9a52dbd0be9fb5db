package com.almelio.server;

import com.almelio.AlmeLio;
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

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Singleton that manages custom zones (JSON-persisted circular regions that override
 * the default zone detection).
 */
public class CustomZoneManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until init runs, so getInstance callers must handle null. Each init replaces it with a
     * fresh load.
     */
    private static CustomZoneManager instance;

    private final Path dataFile;
    private final List<CustomZone> zones = new ArrayList<>();

    private CustomZoneManager(Path dataFile) {
        this.dataFile = dataFile;
        load();
    }

    public static void init(MinecraftServer server) {
        var dir = server.method_27050(class_5218.field_24188);
        Path file = dir.resolve("almelio_zones.json");
        instance = new CustomZoneManager(file);
        AlmeLio.LOGGER.info("AlmeLio: Loaded {} custom zone(s).", instance.zones.size());
    }

    public static CustomZoneManager getInstance() {
        return instance;
    }

    /** Returns the best matching (smallest radius) custom zone at the given position, or null. */
    public CustomZone getZoneAt(int x, int z, String dimension) {
        // On equal radii min keeps the first match, which is the zone loaded or added earliest.
        return zones.stream()
                .filter(zone -> zone.contains(x, z, dimension))
                .min(Comparator.comparingInt(zone -> zone.radius))
                .orElse(null);
    }

    public List<CustomZone> getAllZones() {
        // A copy, so callers cannot change the list without a save. The zone objects themselves
        // are shared.
        return new ArrayList<>(zones);
    }

    public void addZone(int x, int z, int radius, String folderName, String dimension) {
        zones.add(new CustomZone(x, z, radius, folderName, dimension));
        save();
    }

    /** Removes the smallest zone that covers x/z/dimension. Returns true if removed. */
    public boolean deleteZoneAt(int x, int z, String dimension) {
        CustomZone target = getZoneAt(x, z, dimension);
        if (target != null) {
            // CustomZone does not override equals, so this removes exactly the instance found
            // above.
            zones.remove(target);
            save();
            return true;
        }
        return false;
    }

    private void load() {
        File file = dataFile.toFile();
        if (!file.exists()) return;
        try (Reader reader = new FileReader(file)) {
            Type listType = new TypeToken<List<CustomZone>>() {}.getType();
            List<CustomZone> loaded = GSON.fromJson(reader, listType);
            // An empty file makes Gson return null, which leaves the list empty.
            if (loaded != null) zones.addAll(loaded);
        } catch (Exception e) {
            // On a read or parse error the server runs with no custom zones, and the file is moved
            // aside, so the next save does not overwrite the zones in it.
            File aside = new File(file.getPath() + ".broken");
            AlmeLio.LOGGER.warn("AlmeLio: Failed to load custom zones, moved to {}: {}",
                    aside.getName(), e.getMessage());
            file.renameTo(aside);
        }
    }

    private void save() {
        File file = dataFile.toFile();
        // FileWriter truncates the file first. If writing fails, the in-memory change stays and
        // only a warning is logged.
        try (Writer writer = new FileWriter(file)) {
            GSON.toJson(zones, writer);
        } catch (Exception e) {
            AlmeLio.LOGGER.warn("AlmeLio: Failed to save custom zones: {}", e.getMessage());
        }
    }
}

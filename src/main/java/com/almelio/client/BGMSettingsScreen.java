/*
 * Lets the player browse and manage BGM profiles and tune playback in one screen. Each arrow step
 * switches the live profile at once, not on Done. Delete needs two clicks: the first arms it, the
 * second switches to another profile, removes the old folder tree and rebuilds the screen. Dropped
 * files are imported on a worker thread, and the result is posted back through
 * field_22787.execute. On success the screen switches to the new profile and opens a fresh
 * instance. method_25426 re-reads the profile list and clears the confirm and drop state each time
 * it runs.
 */
package com.almelio.client;

import com.almelio.AlmeLio;
import com.almelio.client.audio.BGMPlayer;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * In-game BGM settings screen.
 *
 * <ul>
 *   <li><em>Profile selector</em> — cycle through saved profiles, create new ones,
 *       import one, or delete the active profile (requires confirmation).</li>
 *   <li><em>BGM Volume</em> slider — scales all AlmeLio music 0–100%.</li>
 *   <li><em>Crossfade Duration</em> slider — sets the crossfade duration
 *       (1–12 seconds).</li>
 * </ul>
 * Dropping a {@code .zip} file or folder onto the window imports it as a profile.
 */
@Environment(EnvType.CLIENT)
public class BGMSettingsScreen extends class_437 {

    /** Minimum selectable crossfade duration. */
    private static final float CROSSFADE_MIN = 1.0f;
    /** Maximum selectable crossfade duration. */
    private static final float CROSSFADE_MAX = 12.0f;

    /**
     * Passed to every rebuilt instance so Done still returns to the screen that first opened
     * settings.
     */
    final class_437 parent;

    /**
     * Snapshot taken in method_25426; creates, imports and deletes show up only after a new
     * instance or a fresh init reads it again.
     */
    private List<String> profiles;
    /**
     * Index into profiles of the name shown between the arrows.
     */
    private int          profileIndex;
    private class_4185   deleteBtn;
    /**
     * Set by the first Delete click; cleared by cycling, by the second click and by init.
     */
    private boolean      confirmingDelete = false;
    /**
     * Empty means no status line is drawn; the worker thread only changes it through
     * field_22787.execute.
     */
    private String       dropStatus = "";

    public BGMSettingsScreen(class_437 parent) {
        super(class_2561.method_43471("screen.almelio.settings"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        int cy = this.field_22790 / 2;

        // ── Profile row ───────────────────────────────────────────────────────
        profiles      = BGMConfig.getProfileNames();
        profileIndex  = profiles.indexOf(BGMConfig.getActiveProfile());
        // When the active profile is missing from the list, the first name is shown but not
        // switched to.
        if (profileIndex < 0) profileIndex = 0;
        // Reset so every build starts with Delete unarmed and no stale import message.
        confirmingDelete = false;
        dropStatus = "";

        // [<]
        this.method_37063(class_4185.method_46430(class_2561.method_43470("<"),
                b -> cycleProfile(-1))
                .method_46434(cx - 110, cy - 58, 20, 20).method_46431());

        // [>]
        this.method_37063(class_4185.method_46430(class_2561.method_43470(">"),
                b -> cycleProfile(1))
                .method_46434(cx + 90, cy - 58, 20, 20).method_46431());

        // [+ New]
        this.method_37063(class_4185.method_46430(class_2561.method_43470("+ New"),
                b -> this.field_22787.method_1507(new BGMNewProfileScreen(this)))
                .method_46434(cx - 100, cy - 34, 60, 20).method_46431());

        // [Import]
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Import"),
                b -> this.field_22787.method_1507(new BGMImportScreen(this)))
                .method_46434(cx - 35, cy - 34, 70, 20).method_46431());

        // [Delete]
        deleteBtn = class_4185.method_46430(class_2561.method_43470("Delete"), b -> handleDeleteClick())
                .method_46434(cx + 40, cy - 34, 60, 20).method_46431();
        // Deleting is blocked while only one profile exists, so one always remains;
        // handleDeleteClick checks the same bound again.
        deleteBtn.field_22763 = profiles.size() > 1;
        this.method_37063(deleteBtn);

        // ── Volume slider ─────────────────────────────────────────────────────
        this.method_37063(new class_357(cx - 100, cy - 8, 200, 20,
                volumeLabel(BGMConfig.getVolume()), BGMConfig.getVolume()) {
            // The slider value is a fraction, so 0.756 shows "BGM Volume: 75%".
            @Override protected void method_25346() { method_25355(volumeLabel((float) field_22753)); }
            @Override protected void method_25344()    {
                // Pushed to the player as well as saved, so the new level is heard while dragging.
                BGMConfig.setVolume((float) field_22753);
                BGMPlayer.getInstance().updateVolume();
            }
        });

        // ── Crossfade slider ──────────────────────────────────────────────────
        float crossfadeNorm = (BGMConfig.getCrossfadeSeconds() - CROSSFADE_MIN)
                / (CROSSFADE_MAX - CROSSFADE_MIN);
        // Seconds are mapped to the slider's 0–1 range: 6.5 s gives (6.5 − 1) / 11 = 0.5.
        this.method_37063(new class_357(cx - 100, cy + 16, 200, 20,
                crossfadeLabel(BGMConfig.getCrossfadeSeconds()), crossfadeNorm) {
            @Override protected void method_25346() {
                // Inverse of the mapping above: 0.5 becomes 1 + 0.5 × 11 = 6.5 s.
                method_25355(crossfadeLabel(sliderToSeconds((float) field_22753)));
            }
            @Override protected void method_25344() {
                // Only the config is written here; unlike volume, no player call follows.
                BGMConfig.setCrossfadeSeconds(sliderToSeconds((float) field_22753));
            }
        });

        // ── Done ──────────────────────────────────────────────────────────────
        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"),
                b -> this.field_22787.method_1507(parent))
                .method_46434(cx - 100, cy + 44, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        this.method_25420(graphics, mouseX, mouseY, delta);
        // The background goes first and the text after the widgets, so the labels draw on top.
        super.method_25394(graphics, mouseX, mouseY, delta);  // draws buttons + widgets
        int cx = this.field_22789 / 2;
        int cy = this.field_22790 / 2;
        graphics.method_27534(field_22793, this.field_22785, cx, cy - 84, 0xFFFFFF);
        graphics.method_27534(field_22793, class_2561.method_43470("§7Active Profile"),
                cx, cy - 72, 0xAAAAAA);
        // Show the name of the profile at the current cycle index, falling back
        // to the configured active profile if the index is out of range.
        String name = (profiles != null && profileIndex >= 0 && profileIndex < profiles.size())
                ? profiles.get(profileIndex) : BGMConfig.getActiveProfile();
        // Shows the browsed index rather than re-reading the config each frame.
        graphics.method_27534(field_22793, class_2561.method_43470("§f" + name),
                cx, cy - 52, 0xFFFFFF);
        if (!dropStatus.isEmpty()) {
            graphics.method_27534(field_22793, class_2561.method_43470(dropStatus),
                    cx, cy + 68, 0xFFFFFF);
        }
    }

    /**
     * Called by the window system when files are dragged onto the Minecraft window.
     * Only the first path is used; the import runs on a background thread.
     */
    @Override
    public void method_29638(List<Path> paths) {
        // An empty drop does nothing, and any paths after the first are ignored.
        if (paths.isEmpty()) return;
        Path source = paths.get(0);
        // Set on the calling thread before the worker starts, so "Importing..." shows at once.
        dropStatus = "§eImporting...";
        Thread t = new Thread(() -> {
            try {
                String profileName = BGMProfileImporter.importProfile(source);
                // Switching profiles and changing screens are posted back instead of run on the
                // worker thread.
                this.field_22787.execute(() -> {
                    BGMManager.getInstance().switchProfile(profileName);
                    // A fresh instance re-reads the profile list, so the imported name appears and
                    // is selected.
                    this.field_22787.method_1507(new BGMSettingsScreen(parent));
                });
            } catch (Exception e) {
                // Some exceptions carry no message, so the class's simple name is shown instead.
                String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                this.field_22787.execute(() -> dropStatus = "§cImport failed: " + msg);
            }
        }, "almelio-import");
        // As a daemon, an import still running does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    @Override
    public boolean method_25421() { return false; }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private void cycleProfile(int delta) {
        // Guards the modulo below against a zero divisor.
        if (profiles.isEmpty()) return;
        confirmingDelete = false;
        if (deleteBtn != null) deleteBtn.method_25355(class_2561.method_43470("Delete"));
        // Adding the size keeps the result non-negative: with 3 profiles, index 0 and delta −1
        // gives (0 − 1 + 3) % 3 = 2, the last profile.
        profileIndex = (profileIndex + delta + profiles.size()) % profiles.size();
        // Each step changes the active profile immediately.
        BGMManager.getInstance().switchProfile(profiles.get(profileIndex));
        if (deleteBtn != null) deleteBtn.field_22763 = profiles.size() > 1;
    }

    private void handleDeleteClick() {
        // Repeats the bound from init in case a click arrives while only one profile exists.
        if (profiles.size() <= 1) return;
        if (!confirmingDelete) {
            confirmingDelete = true;
            deleteBtn.method_25355(class_2561.method_43470("§cConfirm?"));
        } else {
            confirmingDelete = false;
            // The configured active profile is deleted. Because cycling switches on every step, it
            // matches the shown name whenever init found it in the list.
            String toDelete = BGMConfig.getActiveProfile();
            // The first other name in list order becomes active.
            String newActive = profiles.stream()
                    .filter(n -> !n.equals(toDelete))
                    .findFirst().orElse("Profile 1");
            // Switch away from the profile before deleting its folder.
            BGMManager.getInstance().switchProfile(newActive);
            try {
                // The folder is found by the profile's name under the profiles root.
                deleteDirectory(BGMConfig.getProfilesRoot().resolve(toDelete));
            } catch (IOException e) {
                AlmeLio.LOGGER.warn("AlmeLio: Could not fully delete profile '{}': {}",
                        toDelete, e.getMessage());
            }
            // A new instance drops the deleted name from the list and rebuilds the buttons.
            this.field_22787.method_1507(new BGMSettingsScreen(parent)); // refresh
        }
    }

    private static void deleteDirectory(Path dir) throws IOException {
        // A folder that is already gone counts as deleted.
        if (!dir.toFile().exists()) return;
        Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
            // Files go first and each directory only in its post-visit, once its contents are
            // removed. A failed delete stops the walk and leaves the rest on disk; the caller logs
            // it and refreshes anyway.
            @Override public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                    throws IOException { Files.delete(file); return FileVisitResult.CONTINUE; }
            @Override public FileVisitResult postVisitDirectory(Path d, IOException exc)
                    throws IOException { Files.delete(d); return FileVisitResult.CONTINUE; }
        });
    }

    /** Maps a [0, 1] slider value to [CROSSFADE_MIN, CROSSFADE_MAX] seconds. */
    private static float sliderToSeconds(float v) {
        // 0 maps to 1 s and 1 maps to 12 s.
        return CROSSFADE_MIN + v * (CROSSFADE_MAX - CROSSFADE_MIN);
    }

    private static class_2561 volumeLabel(float v) {
        // The cast truncates, so 0.999 shows 99%.
        return class_2561.method_43470("BGM Volume: " + (int) (v * 100) + "%");
    }

    private static class_2561 crossfadeLabel(float seconds) {
        // One decimal place: 6.5 shows "Crossfade: 6.5s".
        return class_2561.method_43470("Crossfade: " + String.format("%.1f", seconds) + "s");
    }
}

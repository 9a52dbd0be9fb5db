/*
 * Offers three ways to pick a profile source: drag-and-drop, a native ZIP picker and a native
 * folder picker, each passed on to doImport. The dialogs and the import itself run on daemon
 * background threads, and each result is handed back to the game thread through
 * field_22787.execute before it touches the manager, the screens or the status text. The importing
 * flag blocks new imports until a failure clears it; on success the profile is switched and a new
 * settings screen replaces this one.
 */
package com.almelio.client;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.tinyfd.TinyFileDialogs;

/**
 * Screen for importing a AlmeLio music profile from a .zip or folder.
 * Supports drag-and-drop and an OS file dialog.
 */
@Environment(EnvType.CLIENT)
public class BGMImportScreen extends class_437 {

    /**
     * Target of Cancel; when it is a BGMSettingsScreen, that screen's own parent is reused after a
     * successful import.
     */
    private final class_437 parent;
    private volatile String statusMessage = "";
    /**
     * Stays true after a successful import, because this screen is then replaced; only the failure
     * path resets it.
     */
    private volatile boolean importing    = false;

    public BGMImportScreen(class_437 parent) {
        super(class_2561.method_43470("Import AlmeLio Profile"));
        this.parent = parent;
    }

    // ── Pause behaviour ──────────────────────────────────────────────────────

    @Override
    public boolean method_25421() { return false; } // do not pause singleplayer

    // ── UI setup ─────────────────────────────────────────────────────────────

    @Override
    protected void method_25426() {
        int cx = field_22789 / 2;
        int cy = field_22790 / 2;

        // From Zip button
        method_37063(class_4185.method_46430(
                class_2561.method_43470("From Zip (.zip)"),
                b -> openZipDialog()
        ).method_46434(cx - 105, cy - 12, 100, 20).method_46431());

        // From Folder button
        method_37063(class_4185.method_46430(
                class_2561.method_43470("From Folder"),
                b -> openFolderDialog()
        ).method_46434(cx + 5, cy - 12, 100, 20).method_46431());

        // Cancel
        method_37063(class_4185.method_46430(
                class_2561.method_43471("gui.cancel"),
                b -> field_22787.method_1507(parent)
        ).method_46434(cx - 50, cy + 16, 100, 20).method_46431());
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        method_25420(graphics, mouseX, mouseY, delta);
        super.method_25394(graphics, mouseX, mouseY, delta);

        int cx = field_22789 / 2;
        int cy = field_22790 / 2;

        graphics.method_27534(field_22793, field_22785, cx, cy - 52, 0xFFFFFF);

        graphics.method_27534(field_22793,
                class_2561.method_43470("§7Drag a .zip or folder onto this screen, or choose below:"),
                cx, cy - 36, 0xAAAAAA);

        if (!statusMessage.isEmpty()) {
            graphics.method_27534(field_22793,
                    class_2561.method_43470(statusMessage),
                    cx, cy + 42, 0xFFFFFF);
        }
    }

    // ── Drag-and-drop callback ───────────────────────────────────────────────

    public void method_29638(List<Path> paths) {
        // Only the first dropped path is imported, and drops are ignored while an import runs.
        if (paths.isEmpty() || importing) return;
        doImport(paths.get(0));
    }

    // ── File dialogs ─────────────────────────────────────────────────────────

    private void openZipDialog() {
        if (importing) return;
        // The native dialog blocks until it is closed, so it runs off the game thread.
        Thread t = new Thread(() -> {
            String result;
            // The filter pattern is allocated on the MemoryStack, which must stay open until the
            // dialog returns; the try block frees it afterwards.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                PointerBuffer filters = stack.mallocPointer(1);
                filters.put(stack.UTF8("*.zip"));
                filters.flip();
                result = TinyFileDialogs.tinyfd_openFileDialog(
                        "Import AlmeLio Profile — Select ZIP",
                        "", filters, "ZIP Archives (*.zip)", false);
            }
            // A null result means the dialog was cancelled, so nothing is imported.
            if (result != null) {
                field_22787.execute(() -> doImport(Path.of(result)));
            }
        }, "almelio-zip-dialog");
        // Daemon threads do not keep the JVM alive if the game exits while a dialog or import is
        // still open.
        t.setDaemon(true);
        t.start();
    }

    private void openFolderDialog() {
        if (importing) return;
        Thread t = new Thread(() -> {
            String result = TinyFileDialogs.tinyfd_selectFolderDialog(
                    "Import AlmeLio Profile — Select Folder", "");
            if (result != null) {
                field_22787.execute(() -> doImport(Path.of(result)));
            }
        }, "almelio-folder-dialog");
        t.setDaemon(true);
        t.start();
    }

    // ── Core import logic ─────────────────────────────────────────────────────

    private void doImport(Path source) {
        // Checked again because dialog results arrive later through execute, possibly after
        // another import has started.
        if (importing) return;
        importing     = true;
        statusMessage = "§eImporting...";

        Thread t = new Thread(() -> {
            try {
                // The file work runs on this worker thread; the returned profile name is then
                // activated on the game thread.
                String profileName = BGMProfileImporter.importProfile(source);
                field_22787.execute(() -> {
                    BGMManager.getInstance().switchProfile(profileName);
                    // Reopen the settings screen, keeping the settings screen's own parent
                    class_437 currentParent = parent instanceof BGMSettingsScreen s
                            ? s.parent : parent;
                    field_22787.method_1507(new BGMSettingsScreen(currentParent));
                });
            } catch (Exception e) {
                // Exceptions without a message fall back to the class name, e.g. the status reads
                // 'Failed: NullPointerException'.
                String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                field_22787.execute(() -> {
                    statusMessage = "§cFailed: " + msg;
                    // Cleared only here, which re-enables the buttons and the drop handler after a
                    // failure.
                    importing     = false;
                });
            }
        }, "almelio-import");
        t.setDaemon(true);
        t.start();
    }
}

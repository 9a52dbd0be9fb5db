/*
 * Collects a profile name in one text field, checks it, and on success creates the profile through
 * BGMConfig, makes BGMManager switch to it and reopens the parent screen. Create is enabled only
 * while the trimmed text is non-empty. Each edit clears the shown error and recomputes that state.
 * Enter runs the same tryCreate path as the button, but only while it is enabled. Checks run in
 * order: empty, forbidden character, "." or "..", then a case-insensitive duplicate.
 */
package com.almelio.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Modal screen for creating a new AlmeLio profile.
 *
 * <p>Opened from {@link BGMSettingsScreen}. On a valid name creates the
 * profile, makes the new profile active immediately, and returns the player
 * to the parent screen.
 */
@Environment(EnvType.CLIENT)
public class BGMNewProfileScreen extends class_437 {

    /** Maximum character length for a profile name. */
    static final int MAX_NAME_LENGTH = 48;

    /** Characters that are not allowed in a profile name. */
    private static final String FORBIDDEN_CHARS = "/\\:*?\"<>|";

    /**
     * Screen reopened on Cancel and after a successful create.
     */
    private final class_437 parent;

    private class_342 nameField;
    private class_4185 createBtn;
    /**
     * An empty string means no error line is drawn; every edit resets it.
     */
    private String errorMessage = "";

    public BGMNewProfileScreen(class_437 parent) {
        super(class_2561.method_43470("New AlmeLio Profile"));
        this.parent = parent;
    }

    // ── Init ──────────────────────────────────────────────────────────────────

    @Override
    protected void method_25426() {
        int cx = this.field_22789 / 2;
        int cy = this.field_22790 / 2;

        nameField = new class_342(this.field_22793,
                cx - 100, cy - 20, 200, 20,
                class_2561.method_43470("Profile name"));
        // BGMProfileImporter.sanitize clamps imported names to this same limit, so typed and
        // imported names share one cap.
        nameField.method_1880(MAX_NAME_LENGTH);
        nameField.method_47404(class_2561.method_43470("e.g. Horror, Relaxed..."));
        nameField.method_1852("");
        // Typing after a failed attempt hides the old message and re-enables or disables Create to
        // match the new text.
        nameField.method_1863(text -> {
            errorMessage = "";
            updateCreateButton();
        });
        this.method_37063(nameField);
        this.method_48265(nameField);

        createBtn = class_4185.method_46430(class_2561.method_43470("Create"), b -> tryCreate())
                .method_46434(cx - 100, cy + 8, 95, 20).method_46431();
        this.method_37063(createBtn);
        // The listener is attached after the field is set empty, so it has not run yet; the
        // starting state must be set by hand, and an empty field starts disabled.
        createBtn.field_22763 = false;

        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"),
                b -> this.field_22787.method_1507(parent))
                .method_46434(cx + 5, cy + 8, 95, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        this.method_25420(graphics, mouseX, mouseY, delta);

        // Title above the name field
        graphics.method_27534(field_22793, this.field_22785,
                this.field_22789 / 2, this.field_22790 / 2 - 48, 0xFFFFFF);

        graphics.method_27534(field_22793,
                class_2561.method_43470("Profile Name:"),
                this.field_22789 / 2, this.field_22790 / 2 - 34, 0xAAAAAA);

        // Error message below Create / Cancel
        if (!errorMessage.isEmpty()) {
            graphics.method_27534(field_22793,
                    class_2561.method_43470("§c" + errorMessage),
                    this.field_22789 / 2, this.field_22790 / 2 + 32, 0xFF5555);
        }

        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    // ── Input ─────────────────────────────────────────────────────────────────

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // field_22763 is the flag updateCreateButton sets, so Enter on an empty or blank name
        // falls through to the default key handling.
        if ((keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
                && createBtn.field_22763) {
            tryCreate();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private void updateCreateButton() {
        // Trimming keeps a name of only spaces from enabling Create.
        String name = nameField.method_1882().trim();
        createBtn.field_22763 = !name.isEmpty();
    }

    private void tryCreate() {
        String name = nameField.method_1882().trim();

        // Validate
        if (name.isEmpty()) {
            errorMessage = "Name cannot be empty.";
            return;
        }
        // The character reported is the first one in FORBIDDEN_CHARS order, not in the name: for
        // "a|b/c" the message names '/', because '/' comes before '|' in the list.
        for (char c : FORBIDDEN_CHARS.toCharArray()) {
            if (name.indexOf(c) >= 0) {
                errorMessage = "Name contains invalid character: " + c;
                return;
            }
        }
        // Tested after trimming, so " .. " is also rejected here.
        if (name.equals("..") || name.equals(".")) {
            errorMessage = "Invalid profile name.";
            return;
        }
        List<String> existing = BGMConfig.getProfileNames();
        // Matching ignores case, so "horror" is refused when "Horror" exists.
        if (existing.stream().anyMatch(n -> n.equalsIgnoreCase(name))) {
            errorMessage = "A profile with that name already exists.";
            return;
        }

        // Create and switch, then return to the parent screen.
        BGMConfig.createProfile(name);
        // The new profile becomes active at once, before the parent screen is shown.
        BGMManager.getInstance().switchProfile(name);
        this.field_22787.method_1507(parent);
    }
}

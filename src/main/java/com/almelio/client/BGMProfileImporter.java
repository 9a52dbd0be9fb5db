package com.almelio.client;

import com.almelio.AlmeLio;
import com.almelio.LocationZone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Core logic for importing a AlmeLio profile from a {@code .zip} file or a
 * local directory into the profiles root.
 *
 * <p>This class contains no UI — it is pure I/O and path resolution.
 * {@link BGMSettingsScreen} calls {@link #importProfile} from a background
 * thread so that large zip extractions do not freeze the render loop.
 *
 * <h3>ZIP layout</h3>
 * The profile name is derived from the zip filename. If every entry that lies
 * inside a folder shares the same first path segment, and it is not one of a
 * profile's own top folders, that segment is treated as a wrapper folder and stripped:
 * <pre>
 *   Wrapper/Overworld/Plains/Calm/Day/a.mp3   →   ProfileName/Overworld/Plains/Calm/Day/a.mp3
 * </pre>
 */
@Environment(EnvType.CLIENT)
public class BGMProfileImporter {

    // ── Public entry point ────────────────────────────────────────────────────

    /**
     * Imports a profile from the given file or directory into the AlmeLio
     * profiles root.
     *
     * @param source Path to a {@code .zip} file or a directory containing a
     *               AlmeLio profile.
     * @return The profile name (may differ from the source name if a conflict
     *         required auto-renaming).
     * @throws IOException if the source does not exist, is neither a directory
     *                     nor a {@code .zip} file, or a filesystem operation fails.
     */
    public static String importProfile(Path source) throws IOException {
        File f = source.toFile();
        if (!f.exists()) {
            throw new IOException("Source does not exist: " + source.getFileName());
        }
        // Directories are checked first. A folder whose name ends in ".zip" is copied, not
        // extracted.
        if (f.isDirectory()) {
            return importFromDirectory(source);
        } else if (f.getName().toLowerCase(Locale.ROOT).endsWith(".zip")) {
            return importFromZip(source);
        } else {
            throw new IOException("Not a .zip file or directory: " + f.getName());
        }
    }

    // ── Zip import ────────────────────────────────────────────────────────────

    private static String importFromZip(Path zipPath) throws IOException {
        // 1. Derive a profile name from the zip filename.
        String baseName = zipPath.getFileName().toString()
                .replaceAll("(?i)\\.zip$", "");
        // Sanitizing comes first so the conflict check sees the final name. For example, "a:b.zip"
        // becomes "a_b", or "a_b (2)" if "a_b" is taken.
        String profileName = resolveConflict(sanitize(baseName));

        Path dest = BGMConfig.getProfilesRoot().resolve(profileName);
        // This is created before extraction, so a zip with no usable entries still leaves an empty
        // profile folder.
        dest.toFile().mkdirs();

        // 2. Detect and strip a common top-level wrapper folder, then extract.
        extractZip(zipPath, dest);

        AlmeLio.LOGGER.info("AlmeLio: Imported profile '{}' from zip", profileName);
        return profileName;
    }

    /**
     * Extracts {@code zipPath} into {@code dest}.  If every entry inside a
     * folder shares a common first path segment (i.e. the zip was wrapped in a
     * single folder other than a profile's own top folder), that segment is stripped so
     * the profile lands directly in {@code dest} rather than one level deeper.
     */
    private static void extractZip(Path zipPath, Path dest) throws IOException {
        // The zip is read twice, once here and once below, because ZipInputStream only moves
        // forward and the prefix must be known before the first entry is written.
        String stripPrefix = detectStripPrefix(zipPath);

        // One 64 KiB buffer is reused for every entry.
        byte[] buffer = new byte[65536];
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath.toFile()))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                String name = normalizeSeparators(entry.getName());

                // Strip the detected wrapper prefix from every entry path.
                if (stripPrefix != null && name.startsWith(stripPrefix)) {
                    // When a prefix exists, every entry containing '/' starts with it. Root-level
                    // entries keep their path unchanged.
                    name = name.substring(stripPrefix.length());
                }
                // The wrapper folder's own entry, such as "Wrapper/", becomes "" after stripping
                // and is skipped.
                if (name.isEmpty()) {
                    zis.closeEntry();
                    continue;
                }

                // Path-traversal guard: resolved path must stay inside dest.
                Path resolved = dest.resolve(name).normalize();
                // normalize() folds "..", so "../x" resolves beside dest and is skipped.
                // Path.startsWith compares whole name elements, so a sibling "ProfileX" does not
                // match a dest named "Profile".
                if (!resolved.startsWith(dest)) {
                    AlmeLio.LOGGER.warn("AlmeLio import: skipping unsafe entry '{}'",
                            entry.getName());
                    zis.closeEntry();
                    continue;
                }

                if (entry.isDirectory()) {
                    resolved.toFile().mkdirs();
                } else {
                    // File entries can appear without a preceding directory entry, so their parent
                    // folders are made here.
                    resolved.getParent().toFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(resolved.toFile())) {
                        int len;
                        // read() returns -1 at the end of the current entry, so this copies one
                        // entry only.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
                zis.closeEntry();
            }
        }
    }

    /**
     * Scans the zip's entry list and returns a prefix to strip, or {@code null}.
     *
     * <p>Only entries containing a path separator are considered. A prefix
     * (the first path segment including its trailing {@code '/'}) is returned
     * only when all of those entries share the same first segment. Entries
     * placed directly at the zip root are ignored by this check.
     */
    private static String detectStripPrefix(Path zipPath) throws IOException {
        // Only the size of this set is used to decide. The insertion order keeps the first segment
        // for the return value.
        Set<String> topLevels = new LinkedHashSet<>();
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath.toFile()))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // "Wrapper/Overworld/a.mp3" yields "Wrapper/", while "readme.txt" yields no segment
                // and is ignored.
                String name = normalizeSeparators(entry.getName());
                // The first '/'-delimited segment, including the trailing '/'
                String top = name.contains("/") ? name.substring(0, name.indexOf('/') + 1) : null;
                if (top != null) topLevels.add(top);
                // The scan stops reading as soon as a second distinct segment appears.
                if (topLevels.size() > 1) return null; // multiple roots — no wrapper
                zis.closeEntry();
            }
        }
        // A single shared segment is stripped, unless it is one of a profile's own top folders
        // (Overworld/, Nether/, The End/, Custom/), which stays as the profile's content.
        if (topLevels.size() == 1 && !isProfileFolder(topLevels.iterator().next())) {
            return topLevels.iterator().next();
        }
        return null; // empty, no directory separator, or a profile folder at the root
    }

    // ── Directory import ──────────────────────────────────────────────────────

    private static String importFromDirectory(Path source) throws IOException {
        String folderName = source.getFileName().toString();
        String profileName = resolveConflict(sanitize(folderName));

        Path dest = BGMConfig.getProfilesRoot().resolve(profileName);
        // dest is not created beforehand. copyDirectory makes it when it visits the source root.
        copyDirectory(source, dest);

        AlmeLio.LOGGER.info("AlmeLio: Imported profile '{}' from folder", profileName);
        return profileName;
    }

    private static void copyDirectory(Path src, Path dest) throws IOException {
        Files.walkFileTree(src, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs)
                    throws IOException {
                // The source root relativizes to an empty path, so the first call creates dest
                // itself.
                dest.resolve(src.relativize(dir)).toFile().mkdirs();
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
                    throws IOException {
                // Existing files at the target are overwritten instead of failing the copy.
                Files.copy(file, dest.resolve(src.relativize(file)),
                        StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** True for "Custom/" and the first folder of any zone's path, such as "Overworld/". */
    private static boolean isProfileFolder(String top) {
        return top.equals("Custom/")
                || Arrays.stream(LocationZone.VALUES).anyMatch(zone -> (zone.folderPath + "/").startsWith(top));
    }

    /** Converts backslash path separators (Windows-authored zips) to forward slashes. */
    private static String normalizeSeparators(String name) {
        return name.replace('\\', '/');
    }

    /**
     * Replaces characters that are not allowed in profile names with
     * {@code '_'} and clamps the result to {@link BGMNewProfileScreen#MAX_NAME_LENGTH} characters.
     * Returns {@code "Imported Profile"} when the result would be blank or a
     * path-traversal token.
     */
    static String sanitize(String name) {
        // This is the same character set as FORBIDDEN_CHARS in BGMNewProfileScreen. Trimming
        // happens after replacement, so " a/b " becomes "a_b".
        String cleaned = name.replaceAll("[/\\\\:*?\"<>|]", "_").trim();
        if (cleaned.isEmpty() || cleaned.equals(".") || cleaned.equals("..")) {
            cleaned = "Imported Profile";
        }
        // Trimming again after the cut drops a space left at the new end.
        return cleaned.length() > BGMNewProfileScreen.MAX_NAME_LENGTH
                ? cleaned.substring(0, BGMNewProfileScreen.MAX_NAME_LENGTH).trim() : cleaned;
    }

    /**
     * If {@code name} is already taken, returns {@code name + " (2)"},
     * {@code name + " (3)"}, etc. until a free slot is found.
     */
    static String resolveConflict(String name) {
        // Matching ignores case, as the new-profile check does, since "horror" and "Horror" are
        // one folder on a case-insensitive file system. If "Horror" and "horror (2)" both exist,
        // the result for "Horror" is "Horror (3)".
        List<String> existing = BGMConfig.getProfileNames().stream()
                .map(profile -> profile.toLowerCase(Locale.ROOT)).toList();
        String lower = name.toLowerCase(Locale.ROOT);
        if (!existing.contains(lower)) return name;
        int n = 2;
        while (existing.contains(lower + " (" + n + ")")) n++;
        return name + " (" + n + ")";
    }
}

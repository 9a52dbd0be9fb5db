/*
 * Enumerates the location zones that music can be chosen for, each tied to a folder path relative
 * to a profile root, where a slash marks a nested subfolder.
 */
package com.almelio;

public enum LocationZone {
    OVERWORLD_SURFACE ("Overworld/Surface"),
    OVERWORLD_CAVES   ("Overworld/Caves"),
    OVERWORLD_DEEPSLATE("Overworld/Deepslate"),
    OVERWORLD_TRIAL_CHAMBERS("Overworld/Trial Chambers"),
    OVERWORLD_PLAINS  ("Overworld/Plains"),
    OVERWORLD_FOREST  ("Overworld/Forest"),
    OVERWORLD_DESERT  ("Overworld/Desert"),
    OVERWORLD_JUNGLE  ("Overworld/Jungle"),
    OVERWORLD_OCEAN   ("Overworld/Ocean"),
    OVERWORLD_SWAMP   ("Overworld/Swamp"),
    OVERWORLD_SNOW    ("Overworld/Snow"),
    OVERWORLD_MOUNTAINS("Overworld/Mountains"),
    OVERWORLD_SAVANNA ("Overworld/Savanna"),
    OVERWORLD_TAIGA   ("Overworld/Taiga"),
    OVERWORLD_MUSHROOM("Overworld/Mushroom Fields"),
    /**
     * NETHER and THE_END double as parent folders, e.g. NETHER_BASTION resolves to Bastion inside
     * the Nether folder.
     */
    NETHER            ("Nether"),
    NETHER_BASTION    ("Nether/Bastion"),
    NETHER_FORTRESS   ("Nether/Fortress"),
    THE_END           ("The End"),
    END_CITY          ("The End/End City");

    /**
     * Cached once, so loops over every zone do not allocate a new array per call; the array is
     * shared and must not be modified.
     */
    public static final LocationZone[] VALUES = values();

    public final String folderPath;

    LocationZone(String folderPath) {
        this.folderPath = folderPath;
    }
}

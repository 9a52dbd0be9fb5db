/*
 * Lists the music intensity states, each mapped to a subfolder name placed beneath a zone folder.
 */
package com.almelio;

public enum MusicState {
    CALM_DAY  ("Calm/Day"),
    CALM_NIGHT("Calm/Night"),
    TENSE     ("Tense"),
    ALERT     ("Alert"),
    DANGER    ("Danger");

    public static final MusicState[] VALUES = values();

    public final String folderName;

    MusicState(String folderName) {
        this.folderName = folderName;
    }
}

// Stand-in for Minecraft's Registry (class_2378): entries by id.
package net.minecraft;

public interface class_2378<T> {
    /** The entry with that id, or null. */
    T method_10223(class_2960 id);
}

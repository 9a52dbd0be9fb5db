// Stand-in for Minecraft's RegistryEntry (class_6880): a registered value with its key and tags.
package net.minecraft;

import java.util.Optional;
import java.util.Set;

public interface class_6880<T> {
    boolean method_40220(class_6862<T> tag);

    Optional<class_5321<T>> method_40230();

    /** Stand-in for RegistryEntry.Reference: a keyed entry carrying a set of tags. */
    record class_6883<T>(class_5321<T> key, Set<class_6862<T>> tags) implements class_6880<T> {
        @Override public boolean method_40220(class_6862<T> tag) { return tags.contains(tag); }
        @Override public Optional<class_5321<T>> method_40230() { return Optional.of(key); }
    }
}

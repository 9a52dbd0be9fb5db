// Stand-in for Minecraft's World (class_1937): the model the start's commands set and the mod reads.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 = key("overworld");
    public static final class_5321<class_1937> field_25180 = key("the_nether");
    public static final class_5321<class_1937> field_25181 = key("the_end");

    private final class_5321<class_1937> registryKey;
    /** Stand-in state: the entities, the time, the biome everywhere, structure ids and boxes. */
    public final List<class_1297> entities = new ArrayList<>();
    public long timeOfDay = 1000;
    public class_6880<class_1959> biome;
    public final Map<class_2960, class_3195> structureRegistry;
    public final Map<class_3195, List<class_238>> structureBoxes = new HashMap<>();

    protected class_1937(class_5321<class_1937> registryKey, Map<class_2960, class_3195> structureRegistry) {
        this.registryKey = registryKey;
        this.structureRegistry = structureRegistry;
    }

    private static class_5321<class_1937> key(String path) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", path));
    }

    public class_5321<class_1937> method_27983() { return registryKey; }

    public long method_8532() { return timeOfDay; }

    /**
     * Ignores the position and gives one biome everywhere, unlike Minecraft, which looks up the
     * biome at that block.
     */
    public class_6880<class_1959> method_23753(class_2338 pos) { return biome; }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (class_1297 e : entities) {
            if (type.isInstance(e) && e.method_5829().method_994(box) && predicate.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    /**
     * Only the structure registry exists here, and any other key throws, whereas Minecraft's world
     * holds all its dynamic registries.
     */
    @SuppressWarnings("unchecked")
    public class_5455 method_30349() {
        return new class_5455() {
            @Override public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
                if ((Object) key != class_7924.field_41246) throw new IllegalStateException("Missing registry: " + key);
                return id -> (E) structureRegistry.get(id);
            }
        };
    }
}

// Stand-in for Minecraft's ServerWorld (class_3218).
package net.minecraft;

import java.util.Map;

public class class_3218 extends class_1937 {
    public class_3218(class_5321<class_1937> key, Map<class_2960, class_3195> structures) { super(key, structures); }

    /**
     * A new accessor each call, unlike Minecraft, which keeps one.
     */
    public class_5138 method_27056() { return new class_5138(structureBoxes); }
}

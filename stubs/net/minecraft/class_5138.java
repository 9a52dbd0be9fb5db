// Stand-in for Minecraft's StructureAccessor (class_5138): answers from the boxes the world holds.
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_5138 {
    private final Map<class_3195, List<class_238>> boxes;

    public class_5138(Map<class_3195, List<class_238>> boxes) { this.boxes = boxes; }

    /** A start of that structure when a box of it holds the block, else DEFAULT. */
    public class_3449 method_38854(class_2338 pos, class_3195 structure) {
        for (class_238 box : boxes.getOrDefault(structure, List.of())) {
            if (box.method_1008(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5)) {
                return new class_3449(structure);
            }
        }
        return class_3449.field_16713;
    }
}

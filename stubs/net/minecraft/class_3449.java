// Stand-in for Minecraft's StructureStart (class_3449); DEFAULT (field_16713) means "no structure here".
package net.minecraft;

public class class_3449 {
    public static final class_3449 field_16713 = new class_3449(null);

    private final class_3195 structure;

    public class_3449(class_3195 structure) { this.structure = structure; }

    public class_3195 method_16656() { return structure; }
}

// Stand-in for Minecraft's StructureStart (class_3449); DEFAULT (field_16713) means "no structure here".
package net.minecraft;

public class class_3449 {
    public static final class_3449 field_16713 = new class_3449(null);

    public class_3449(class_3195 structure) {}
}

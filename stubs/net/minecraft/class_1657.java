// Stand-in for Minecraft's PlayerEntity (class_1657).
package net.minecraft;

public class class_1657 extends class_1309 {
    public class_1657(class_1937 world) { super(world, 0.6, 1.8); }

    public void method_7353(class_2561 message, boolean overlay) {}
}

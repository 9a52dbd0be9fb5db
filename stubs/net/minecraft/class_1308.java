// Stand-in for Minecraft's MobEntity (class_1308): a mob with an optional target.
package net.minecraft;

public class class_1308 extends class_1309 {
    private class_1309 target;

    public class_1308(class_1937 world) { super(world, 0.6, 1.95); }

    public class_1309 method_5968() { return target; }

    public void method_5980(class_1309 target) { this.target = target; }
}

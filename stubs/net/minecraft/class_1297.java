// Stand-in for Minecraft's Entity (class_1297): a position, a 0.6×1.8 box by default, and its world.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private double x, y, z;
    private final double width, height;
    private class_1937 world;
    private final UUID uuid = UUID.randomUUID();

    public class_1297(class_1937 world, double width, double height) {
        this.world = world;
        this.width = width;
        this.height = height;
    }

    public UUID method_5667() { return uuid; }

    public double method_23317() { return x; }
    public double method_23321() { return z; }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }

    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public class_1937 method_37908() { return world; }

    public void method_51502(class_1937 world) { this.world = world; }
}

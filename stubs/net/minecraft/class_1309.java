// Stand-in for Minecraft's LivingEntity (class_1309): health, and dead at 0 or below.
package net.minecraft;

public class class_1309 extends class_1297 {
    private float health = 20.0f;

    public class_1309(class_1937 world, double width, double height) { super(world, width, height); }

    public float method_6032() { return health; }

    public void method_6033(float health) { this.health = Math.max(0.0f, Math.min(20.0f, health)); }

    public boolean method_29504() { return health <= 0.0f; }
}

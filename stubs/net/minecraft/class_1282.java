// Stand-in for Minecraft's DamageSource (class_1282): only handed on.
package net.minecraft;

public class class_1282 {
}

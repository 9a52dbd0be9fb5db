// Stand-in for Minecraft's Structure (class_3195): one object per registered structure.
package net.minecraft;

public class class_3195 {
}

// Stand-in for Minecraft's Biome (class_1959): only its registry entry is read.
package net.minecraft;

public class class_1959 {
}

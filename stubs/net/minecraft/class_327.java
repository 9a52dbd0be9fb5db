// Stand-in for Minecraft's TextRenderer (class_327): screens only hand it on.
package net.minecraft;

public class class_327 {
}

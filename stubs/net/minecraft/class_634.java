// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the connection a client event names.
package net.minecraft;

public class class_634 {
}

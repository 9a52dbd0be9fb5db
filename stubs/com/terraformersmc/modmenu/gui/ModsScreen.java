// Stand-in for Mod Menu's mod list screen: the parent its configure button hands to a mod's factory.
package com.terraformersmc.modmenu.gui;

import net.minecraft.class_2561;
import net.minecraft.class_437;

public class ModsScreen extends class_437 {
    public ModsScreen() { super(class_2561.method_43470("Mods")); }
}

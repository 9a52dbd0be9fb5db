/*
 * Gives Mod Menu a factory that builds BGMSettingsScreen from the parent screen Mod Menu supplies,
 * unlike the key binding, which passes null.
 */
package com.almelio.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Registers the AlmeLio settings screen with Mod Menu.
 */
@Environment(EnvType.CLIENT)
public class BGMModMenuApi implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return BGMSettingsScreen::new;
    }
}

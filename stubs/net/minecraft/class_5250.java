// Stand-in for Minecraft's MutableText (class_5250): a translatable key resolves through the
// en_us.json lang files of the game and of each mod (by its fabric.mod.json id) on the class path.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_5250 implements class_2561 {
    private static Map<String, String> lang;

    private final String literal;
    private final String key;

    class_5250(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    @Override
    public String getString() { return literal != null ? literal : translations().getOrDefault(key, key); }

    @Override
    public String toString() { return getString(); }

    /**
     * Only en_us.json is read, from the class path, so text always comes out in English, unlike
     * the game, which uses the selected language and lets resource packs override entries.
     */
    private static synchronized Map<String, String> translations() {
        if (lang == null) {
            lang = new HashMap<>();
            try {
                ClassLoader loader = class_5250.class.getClassLoader();
                List<String> namespaces = new ArrayList<>(List.of("minecraft"));
                for (URL mod : Collections.list(loader.getResources("fabric.mod.json"))) {
                    try (Reader r = new InputStreamReader(mod.openStream(), StandardCharsets.UTF_8)) {
                        namespaces.add(JsonParser.parseReader(r).getAsJsonObject().get("id").getAsString());
                    }
                }
                for (String ns : namespaces) {
                    Enumeration<URL> urls = loader.getResources("assets/" + ns + "/lang/en_us.json");
                    while (urls.hasMoreElements()) {
                        try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                            lang.putAll(new Gson().<Map<String, String>>fromJson(r, new TypeToken<Map<String, String>>() {}.getType()));
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Could not read the lang files", e);
            }
        }
        return lang;
    }
}

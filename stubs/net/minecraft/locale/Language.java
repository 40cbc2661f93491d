// Stand-in for the game's language table, filled from en_us.json files; a key with no entry
// answers itself.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new ConcurrentHashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    /**
     * A missing key gives the key itself here, as in the game, but this stub is concrete and not
     * abstract.
     */
    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    public void put(String key, String value) {
        entries.put(key, value);
    }

    public void load(InputStream json) {
        Map<String, String> loaded = new Gson().fromJson(new InputStreamReader(json, StandardCharsets.UTF_8),
                new TypeToken<Map<String, String>>() {}.getType());
        entries.putAll(loaded);
    }
}

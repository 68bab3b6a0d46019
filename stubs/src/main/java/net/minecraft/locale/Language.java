// Stand-in for Minecraft's Language: English texts read from assets/<namespace>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final Map<String, String> STRINGS = new HashMap<>();

    /** Adds the namespace's en_us.json from the classpath, if it has one. */
    public static void load(String namespace) throws java.io.IOException {
        InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json");
        if (in == null) return;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            json.entrySet().forEach(e -> STRINGS.put(e.getKey(), e.getValue().getAsString()));
        }
    }

    /** The text for key, or the key itself when no language file has it. */
    public static String getOrDefault(String key) {
        return STRINGS.getOrDefault(key, key);
    }
}

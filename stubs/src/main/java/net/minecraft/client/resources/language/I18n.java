package net.minecraft.client.resources.language;

import java.util.Map;

/** Stand-in for translations: the English text of the keys drawn here, else the key. */
public final class I18n {
    private static final Map<String, String> EN_US =
        Map.of("flashback.no_gui", "No GUI", "flashback.depth_map", "Depth Map");

    private I18n() {
    }

    public static String get(String key) {
        return EN_US.getOrDefault(key, key);
    }
}

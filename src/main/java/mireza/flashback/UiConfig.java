/*
 * Keeps the mod's flags in one shared instance, current, which other code changes in place. load
 * fills it when the class initialises, from JSON in the Fabric config directory, and save writes
 * it back, creating the directory first. I/O and parse errors are logged as warnings, not thrown.
 */
package mireza.flashback;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.LoggerFactory;

/** The mod's four options, read from its config file at start; all are on by default. */
public final class UiConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE =
        FabricLoader.getInstance().getConfigDir().resolve("mireza_flashback.json");
    public static UiConfig current = load();

    /**
     * A key missing from the file keeps its field true, because Gson builds the object with this
     * class's no-argument constructor and only sets the keys it finds.
     */
    public boolean record = true;
    public boolean preview = true;
    public boolean include = true;
    public boolean follow = true;

    static UiConfig load() {
        try (Reader reader = Files.newBufferedReader(FILE)) {
            UiConfig config = GSON.fromJson(reader, UiConfig.class);
            // Gson returns null for an empty file, which also falls back to the defaults.
            return config == null ? new UiConfig() : config;
        } catch (NoSuchFileException missing) {
            return new UiConfig();
        } catch (IOException | JsonParseException exception) {
            LoggerFactory.getLogger("mireza-flashback").warn("Could not read {}", FILE, exception);
            return new UiConfig();
        }
    }

    public static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(current));
        } catch (IOException exception) {
            LoggerFactory.getLogger("mireza-flashback").warn("Could not save {}", FILE, exception);
        }
    }
}

/*
 * Client entry point that starts UiRuntime only when the installed flashback mod reports exactly
 * the version string compared in available; otherwise nothing is registered.
 */
package mireza.flashback;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;

/** Starts UI handling only when the expected Flashback version is installed. */
public final class UiBootstrap implements ClientModInitializer {
    public static boolean available() {
        return FabricLoader.getInstance().getModContainer("flashback")
            .map(mod -> mod.getMetadata().getVersion().getFriendlyString().equals("0.43.6"))
            .orElse(false);
    }

    @Override
    public void onInitializeClient() {
        if (available()) {
            UiRuntime.initialize();
        }
    }
}

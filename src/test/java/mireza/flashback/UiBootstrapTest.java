/*
 * Boots the harness with Flashback at 0.44.0 and then at 0.43.6, and expects the mod to start only
 * for the latter. For 0.44.0 its action is not registered and no client tick handler exists. For
 * 0.43.6 the action is registered, and a client tick in a replay moves the camera to recorded
 * player 7.
 */
package mireza.flashback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.action.ActionRegistry;

import java.nio.file.Path;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.impl.Launcher;
import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UiBootstrapTest {
    @Test
    void startsOnlyWithFlashback0436(@TempDir Path dir) throws Exception {
        Path replay = Replays.write(dir.resolve("a.replay"), Replays.solid(4, 4, 0xFFFF0000, false, true));
        Minecraft minecraft = Minecraft.getInstance();

        Launcher.boot("0.44.0");
        assertNull(ActionRegistry.get("mireza:first_person_ui_optional"));
        assertTrue(ClientTickEvents.END_CLIENT_TICK.handlers.isEmpty());

        Launcher.boot("0.43.6");
        assertSame(UiAction.INSTANCE, ActionRegistry.get("mireza:first_person_ui_optional"));
        Flashback.openReplay(replay);
        // Still the local player right after opening, so the change below comes from the tick.
        assertSame(minecraft.player, minecraft.getCameraEntity());
        minecraft.tick();
        assertEquals(7, minecraft.getCameraEntity().getId());
        Flashback.exitReplay();
    }
}

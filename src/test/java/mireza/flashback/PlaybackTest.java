/*
 * Plays replays that carry recorded UI frames and checks the result. The recorded image is scaled
 * to fit the GUI, centred and drawn in place of the game's HUD. A malformed UI action is still
 * read to its end and clears the current frame. The follow option moves both the client camera and
 * the viewer's camera to recorded player 7, and back when it is turned off.
 */
package mireza.flashback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.playback.ReplayPlayer;
import com.moulberry.flashback.playback.ReplayServer;

import io.netty.buffer.Unpooled;

import java.awt.image.BufferedImage;
import java.nio.file.Path;

import net.fabricmc.loader.impl.Launcher;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaybackTest {
    private static final int RED = 0xFFFF0000;
    @TempDir Path dir;

    @BeforeAll
    static void start() throws Exception {
        Launcher.boot(null);
    }

    @Test
    void recordedUiReplacesTheHudFittedAndCentred() throws Exception {
        // Two one-tick frames that differ only in the crosshair flag, on then off; this is why
        // frame_0000 is white at the centre where frame_0001 is red.
        Path replay = Replays.write(dir.resolve("wide.replay"),
            Replays.solid(320, 90, RED, false, true), Replays.solid(320, 90, RED, false, false));
        Main.play(replay, dir.resolve("preview"));
        // 320x90 on the 160x90 GUI: scale 0.5, so 160x45 at (0, 22), at GUI scale 2.
        BufferedImage frame = Replays.image(dir.resolve("preview/frame_0000.png"));
        // Rows 44 to 133 are red: 22 × 2 = 44, and (22 + 45) × 2 = 134 is the first row past the
        // image.
        assertEquals(Replays.WORLD, frame.getRGB(10, 43));
        assertEquals(RED, frame.getRGB(10, 44));
        assertEquals(RED, frame.getRGB(10, 133));
        assertEquals(Replays.WORLD, frame.getRGB(10, 134));
        // Where the game's HUD is grey with preview off, only the world shows, so the HUD is
        // replaced and not drawn under the image.
        assertEquals(Replays.WORLD, frame.getRGB(160, 170));
        assertEquals(0xFFFFFFFF, frame.getRGB(160, 90));
        assertEquals(RED, Replays.image(dir.resolve("preview/frame_0001.png")).getRGB(160, 90));
        // The texture under this id is expected to be gone once playback has finished.
        assertNull(Minecraft.getInstance().getTextureManager()
            .getTexture(Identifier.fromNamespaceAndPath("mireza_flashback", "ui_track")));

        UiConfig.current.preview = false;
        Main.play(replay, dir.resolve("vanilla"));
        UiConfig.current.preview = true;
        assertEquals(0xFF555555, Replays.image(dir.resolve("vanilla/frame_0000.png")).getRGB(160, 170));
    }

    @Test
    void aBadFrameIsSkippedWithTheBufferReadAndTheFrameCleared() throws Exception {
        UiFrame good = Replays.solid(4, 4, RED, false, true);
        ReplayServer server = Flashback.openReplay(Replays.write(dir.resolve("one.replay"), good));
        // Each pass first plays a good frame, so the null check shows the bad frame cleared it.
        // Pass 0 overwrites the first byte, pass 1 claims a width of 5 for a 4x4 PNG, and pass 2
        // appends a trailing boolean.
        for (int bad = 0; bad < 3; bad++) {
            UiAction.INSTANCE.handle(server, written(good));
            assertNotNull(UiRuntime.currentFrame());
            RegistryFriendlyByteBuf buffer =
                written(bad == 1 ? new UiFrame(Replays.PLAYER, 5, 4, false, true, good.png()) : good);
            if (bad == 0) buffer.source.setByte(0, 2);
            if (bad == 2) buffer.writeBoolean(true);
            UiAction.INSTANCE.handle(server, buffer);
            // Even a rejected action must be read to its end.
            assertFalse(buffer.isReadable());
            assertNull(UiRuntime.currentFrame());
        }
        Flashback.exitReplay();
    }

    @Test
    void followingMovesBothCamerasToTheRecordedPlayerAndBack() throws Exception {
        Minecraft minecraft = Minecraft.getInstance();
        UiFrame frame = Replays.solid(4, 4, RED, false, true);
        ReplayServer server = Flashback.openReplay(Replays.write(dir.resolve("follow.replay"), frame, frame));
        ReplayPlayer viewer = server.getReplayViewers().get(0);
        Entity player = minecraft.player;
        // Third person is set first, so the switch to first person while following, and its
        // restoration afterwards, can be seen.
        minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        minecraft.tick();
        server.tick();
        assertEquals(7, minecraft.getCameraEntity().getId());
        assertSame(CameraType.FIRST_PERSON, minecraft.options.getCameraType());
        assertEquals(7, viewer.getCamera().getId());

        UiConfig.current.follow = false;
        minecraft.tick();
        server.tick();
        // Set back before the assertions so a failure cannot leak into other tests; the ticks
        // above already ran with follow off.
        UiConfig.current.follow = true;
        assertSame(player, minecraft.getCameraEntity());
        assertSame(CameraType.THIRD_PERSON_BACK, minecraft.options.getCameraType());
        assertSame(viewer, viewer.getCamera());
        Flashback.exitReplay();
    }

    /**
     * Encodes a frame into a fresh heap buffer whose reader index is still 0, ready for handle.
     */
    private static RegistryFriendlyByteBuf written(UiFrame frame) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        frame.write(buffer);
        return buffer;
    }
}

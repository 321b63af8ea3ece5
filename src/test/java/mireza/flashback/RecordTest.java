/*
 * Records through the harness's Main and reads the UI frames back from the replay file. With
 * recording on it expects the captured HUD and an open screen with the cursor drawn in. With
 * recording off it expects only empty frames, and after a snapshot the last frame a second time.
 */
package mireza.flashback;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.moulberry.flashback.record.Recorder;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;

import mireza.flashback.capture.UiCapture;

import net.fabricmc.loader.impl.Launcher;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordTest {
    @TempDir Path dir;

    @BeforeAll
    static void start() throws Exception {
        Launcher.boot(null);
    }

    @Test
    void writesTheDrawnHudAndScreenWithCursor() throws Exception {
        Path replay = dir.resolve("ui.replay");
        // The screen checks below expect black at (150, 60), the numbers passed here, with white
        // just inside at (151, 62).
        Recorder recorder = Main.startRecording(replay, 150, 60);
        tickUntilWritten(false);
        tickUntilWritten(true);
        tickUntilWritten(false);
        Main.stopRecording(replay, recorder);
        List<UiFrame> frames = Replays.frames(replay);
        assertEquals(0, frames.get(0).png().length);
        UiFrame hud = frames.get(1);
        BufferedImage image = Replays.image(hud.png());
        assertTrue(hud.crosshair() && !hud.screenOpen() && hud.width() == 320 && hud.height() == 180);
        assertEquals(0xFFFFFFFF, image.getRGB(160, 90));
        assertEquals(0xFF555555, image.getRGB(160, 170));
        // A corner away from every HUD element is fully transparent (0), so the world is not part
        // of the captured image.
        assertEquals(0, image.getRGB(5, 5));
        UiFrame screen = frames.stream().filter(UiFrame::screenOpen).findFirst().orElseThrow();
        image = Replays.image(screen.png());
        assertEquals(0xFFC6C6C6, image.getRGB(200, 60));
        assertEquals(0xFF000000, image.getRGB(150, 60));
        assertEquals(0xFFFFFFFF, image.getRGB(151, 62));
        // After the screen closes the HUD is captured again, and its PNG bytes must match the
        // first HUD frame exactly.
        assertArrayEquals(hud.png(), frames.get(frames.size() - 1).png());
    }

    @Test
    void withRecordOffOnlyEmptyFramesAreWritten() throws Exception {
        UiConfig.current.record = false;
        Path replay = dir.resolve("off.replay");
        Main.record(replay, 4, 0, 0, 0, 0);
        // Turned back on straight after recording, before the assertions, so a failure cannot
        // leave it off for later tests.
        UiConfig.current.record = true;
        List<UiFrame> frames = Replays.frames(replay);
        assertTrue(frames.stream().allMatch(frame -> frame.png().length == 0 && frame.width() == 0));
    }

    @Test
    void aSnapshotWritesTheUnchangedFrameAgain() throws Exception {
        Path replay = dir.resolve("snapshot.replay");
        Recorder recorder = Main.startRecording(replay, 0, 0);
        tickUntilWritten(false);
        recorder.writeSnapshot(false);
        Main.stopRecording(replay, recorder);
        List<UiFrame> frames = Replays.frames(replay);
        // One frame from the start of recording, one from the capture, and one from the snapshot
        // repeating the capture byte for byte.
        assertEquals(3, frames.size());
        assertArrayEquals(frames.get(1).png(), frames.get(2).png());
    }

    /** Ticks until the capture has published an image with or without a screen, then once more to write it. */
    private static void tickUntilWritten(boolean screenOpen) throws InterruptedException {
        // Stops after 100 ticks, so a capture that never comes ends in failed assertions rather
        // than a hung test.
        for (int tick = 0; tick < 100 && (UiCapture.latest == null || UiCapture.latest.screenOpen() != screenOpen); tick++) {
            Main.recordTick(screenOpen);
        }
        Main.recordTick(screenOpen);
    }
}

/*
 * Checks the mod's export options. Its four checkboxes in the export window are saved to the
 * config file, and a replay without recorded UI gets a note in that window. An exported frame
 * shows the recorded UI only with include on and no_gui off.
 */
package mireza.flashback;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.editor.ui.windows.StartExportWindow;
import com.moulberry.flashback.exporting.ExportSettings;

import imgui.moulberry90.ImGui;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.impl.Launcher;
import net.minecraft.client.main.Main;
import net.minecraft.client.resources.language.I18n;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportTest {
    private static final String NO_UI_NOTE = "当前片段没有真实界面记录，将使用 Flashback 原有画面。";
    /**
     * The test queues these four labels in ImGui.clicks and expects one render to flip all four
     * options together.
     */
    private static final List<String> OPTIONS = List.of("mireza_include", "mireza_follow", "mireza_preview", "mireza_record");
    @TempDir Path dir;

    @BeforeAll
    static void start() throws Exception {
        Launcher.boot(null);
    }

    @Test
    void theExportWindowFlipsAndSavesTheOptions() throws Exception {
        Flashback.openReplay(Replays.write(dir.resolve("ui.replay"), Replays.solid(4, 4, 0xFFFF0000, false, true)));
        // Read before any click, so the last check can show that the no_gui click flipped it.
        boolean noGui = StartExportWindow.startExport().noGui();
        ImGui.clicks.addAll(OPTIONS);
        StartExportWindow.render();
        UiConfig saved = UiConfig.load();
        assertFalse(saved.include || saved.follow || saved.preview || saved.record);
        ImGui.clicks.addAll(OPTIONS);
        ImGui.clicks.add(I18n.get("flashback.no_gui"));
        StartExportWindow.render();
        saved = UiConfig.load();
        assertTrue(saved.include && saved.follow && saved.preview && saved.record);
        assertNotEquals(noGui, StartExportWindow.startExport().noGui());
        assertFalse(ImGui.drawn.contains(NO_UI_NOTE));
        Flashback.exitReplay();

        // Written with no frames, so this replay has no recorded UI and the note is expected.
        Flashback.openReplay(Replays.write(dir.resolve("none.replay")));
        ImGui.clicks.add(I18n.get("flashback.no_gui")); // back as it was
        StartExportWindow.render();
        assertTrue(ImGui.drawn.contains(NO_UI_NOTE));
        Flashback.exitReplay();
    }

    @Test
    void exportsShowTheRecordedUiOnlyWhenIncludedAndNotHidden() throws Exception {
        // Crosshair off, so the centre pixel (160, 90) stays red wherever the recorded UI is
        // drawn.
        Path replay = Replays.write(dir.resolve("ui.replay"), Replays.solid(320, 180, 0xFFFF0000, false, false));
        Main.export(replay, dir.resolve("with"), List.of());
        Main.export(replay, dir.resolve("without"), List.of("mireza_include"));
        Main.export(replay, dir.resolve("nogui"), List.of("mireza_include", I18n.get("flashback.no_gui")));
        assertEquals(0xFFFF0000, Replays.image(dir.resolve("with/frame_0000.png")).getRGB(160, 90));
        assertEquals(Replays.WORLD, Replays.image(dir.resolve("without/frame_0000.png")).getRGB(160, 90));
        assertEquals(Replays.WORLD, Replays.image(dir.resolve("nogui/frame_0000.png")).getRGB(160, 90));

        // Built while include is still on. After the option is turned off it still reports include
        // and no noGui, while settings built afterwards report noGui although false was passed.
        ExportSettings copied = new ExportSettings(false, false);
        UiConfig.current.include = false;
        assertFalse(copied.noGui());
        assertTrue(((UiExportOptions) copied).mireza$include());
        assertTrue(new ExportSettings(false, false).noGui());
        // Restored for later tests in this JVM.
        UiConfig.current.include = true;
    }
}

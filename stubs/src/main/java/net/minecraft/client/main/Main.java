/*
 * Runs one scripted step named by args[0], unlike the game's entry point, which parses launch
 * options and starts the client. The record step builds a level and player, ticks at 20 a second
 * with a screen open over a tick range, and saves through Recorder. The play and export steps open
 * a replay and tick it one frame per replay tick, writing each frame as a bottom-up-flipped
 * RGBA-to-ARGB PNG. They then draw the export window and leave the replay.
 */
package net.minecraft.client.main;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.editor.ui.windows.StartExportWindow;
import com.moulberry.flashback.exporting.ExportJob;
import com.moulberry.flashback.playback.ReplayServer;
import com.moulberry.flashback.record.Recorder;

import imgui.moulberry90.ImGui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in game session (the host's part of the example), one log line per step:
 * record FILE TICKS [screen FROM TO] [mouse X Y] | play FILE OUTDIR | export FILE OUTDIR [click ID...] [nogui]
 */
public final class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("Session");
    private static long lastTick;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        LOGGER.info("Started with {} end-of-tick handler(s)", ClientTickEvents.END_CLIENT_TICK.handlers.size());
        List<String> rest = List.of(args).subList(Math.min(3, args.length), args.length);
        switch (args[0]) {
            case "record" -> {
                int screen = rest.indexOf("screen"), mouse = rest.indexOf("mouse");
                record(Path.of(args[1]), Integer.parseInt(args[2]),
                    screen < 0 ? 0 : Integer.parseInt(rest.get(screen + 1)),
                    screen < 0 ? 0 : Integer.parseInt(rest.get(screen + 2)),
                    mouse < 0 ? 0 : Double.parseDouble(rest.get(mouse + 1)),
                    mouse < 0 ? 0 : Double.parseDouble(rest.get(mouse + 2)));
            }
            case "play" -> play(Path.of(args[1]), Path.of(args[2]));
            case "export" -> export(Path.of(args[1]), Path.of(args[2]), rest.stream()
                .filter(arg -> !arg.equals("click")).map(arg -> arg.equals("nogui") ? I18n.get("flashback.no_gui") : arg)
                .toList());
            default -> throw new IllegalArgumentException("Unknown step " + args[0]);
        }
    }

    /** Records TICKS ticks at 20 a second, one frame each, a screen open from tick FROM until TO. */
    public static Map<String, Integer> record(Path file, int ticks, int screenFrom, int screenTo,
                                              double mouseX, double mouseY) throws Exception {
        Recorder recorder = startRecording(file, mouseX, mouseY);
        for (int tick = 0; tick < ticks; tick++) recordTick(tick >= screenFrom && tick < screenTo);
        return stopRecording(file, recorder);
    }

    public static Recorder startRecording(Path file, double mouseX, double mouseY) throws IOException {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = new Level();
        minecraft.player = new LocalPlayer(1, UUID.randomUUID(), minecraft.level);
        minecraft.setCameraEntity(minecraft.player);
        minecraft.mouseHandler.x = mouseX;
        minecraft.mouseHandler.y = mouseY;
        Flashback.RECORDER = new Recorder(file);
        LOGGER.info("Recording into {}", file);
        lastTick = System.nanoTime();
        return Flashback.RECORDER;
    }

    /** Waits for the next tick (20 a second), then ticks and draws one frame. */
    public static void recordTick(boolean screenOpen) throws InterruptedException {
        Minecraft minecraft = Minecraft.getInstance();
        lastTick += 50_000_000L;
        Thread.sleep(Math.max(0, (lastTick - System.nanoTime()) / 1_000_000L));
        minecraft.gui.setScreen(screenOpen ? "Chest" : null);
        minecraft.tick();
        Flashback.RECORDER.endTick();
        minecraft.gameRenderer.render(DeltaTracker.ONE);
    }

    public static Map<String, Integer> stopRecording(Path file, Recorder recorder) throws InterruptedException {
        Flashback.RECORDER = null;
        Map<String, Integer> written = recorder.stop();
        Minecraft.getInstance().gui.setScreen(null);
        Minecraft.getInstance().tick();
        LOGGER.info("Saved {}, entries written: {}", file, written);
        return written;
    }

    /** Plays every tick with one frame each, then draws the export window once and leaves. */
    public static void play(Path file, Path frames) throws Exception {
        playFrames(Flashback.openReplay(file), frames);
        StartExportWindow.render();
        leave();
    }

    /** Draws the export window with the given clicks, then exports every tick as a frame. */
    public static void export(Path file, Path frames, List<String> clicks) throws Exception {
        ReplayServer server = Flashback.openReplay(file);
        ImGui.clicks.addAll(clicks);
        StartExportWindow.render();
        Flashback.EXPORT_JOB = new ExportJob(StartExportWindow.startExport());
        Minecraft.getInstance().options.hideGui = Flashback.EXPORT_JOB.getSettings().noGui();
        LOGGER.info("Exporting {} into {}, GUI hidden: {}", file, frames, Minecraft.getInstance().options.hideGui);
        playFrames(server, frames);
        Flashback.EXPORT_JOB = null;
        Minecraft.getInstance().options.hideGui = false;
        leave();
    }

    private static void playFrames(ReplayServer server, Path frames) throws Exception {
        Minecraft minecraft = Minecraft.getInstance();
        Files.createDirectories(frames);
        for (int frame = 0; frame == 0 || server.tick(); frame++) {
            minecraft.tick();
            minecraft.gameRenderer.render(DeltaTracker.ONE);
            Path png = frames.resolve(String.format("frame_%04d.png", frame));
            writePng(minecraft.gameRenderer.mainRenderTarget(), png);
            Entity camera = minecraft.gameRenderer.camera;
            LOGGER.info("Frame {} -> {}: camera on entity {} ({}), {}", frame, png, camera.getId(),
                camera == minecraft.player ? "viewer" : "recorded player", minecraft.options.getCameraType());
        }
    }

    private static void leave() throws IOException {
        Flashback.exitReplay();
        Minecraft.getInstance().tick();
        LOGGER.info("Left the replay");
    }

    private static void writePng(RenderTarget target, Path file) throws IOException {
        byte[] rgba = target.getColorTexture().data;
        BufferedImage image = new BufferedImage(target.width, target.height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < target.height; y++) {
            for (int x = 0; x < target.width; x++) {
                int offset = ((target.height - 1 - y) * target.width + x) * 4;
                image.setRGB(x, y, (rgba[offset + 3] & 0xFF) << 24 | (rgba[offset] & 0xFF) << 16
                    | (rgba[offset + 1] & 0xFF) << 8 | rgba[offset + 2] & 0xFF);
            }
        }
        ImageIO.write(image, "png", file.toFile());
    }
}

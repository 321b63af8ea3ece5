/*
 * Drives replay-side display of recorded UI frames. UiAction passes each frame to accept, which
 * stores it with its replay server; currentFrame returns it only while that server is still the
 * active one. extract turns the current frame into a registered texture, re-decoding only when a
 * different frame object arrives, and draws it fitted to the GUI. updateCamera, run after every
 * client tick, moves the camera into the recorded player while following is on and restores the
 * saved camera afterwards.
 */
package mireza.flashback;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.Window;
import com.moulberry.flashback.Flashback;
import com.moulberry.flashback.action.ActionRegistry;
import com.moulberry.flashback.exporting.ExportSettings;
import com.moulberry.flashback.playback.ReplayPlayer;
import com.moulberry.flashback.playback.ReplayServer;
import com.moulberry.flashback.record.Recorder;

import java.io.IOException;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;

import org.slf4j.LoggerFactory;

import mireza.flashback.capture.UiCapture;

/** Client-only playback and 2D HUD coordinator. */
public final class UiRuntime {
    /**
     * Pairs a frame with the server that delivered it, so frames left from an earlier replay are
     * ignored.
     */
    private record Playback(ReplayServer owner, UiFrame frame) {
    }

    private static volatile Playback playback;
    /**
     * Frame whose image is in texture; extract compares by identity, so only a new frame object
     * triggers decoding.
     */
    private static UiFrame uploaded;
    private static DynamicTexture texture;
    private static final Identifier TEXTURE =
        Identifier.fromNamespaceAndPath("mireza_flashback", "ui_track");

    private static Entity previousCamera;
    private static CameraType previousType;
    private static boolean following;
    /**
     * Id of the followed entity, or Integer.MIN_VALUE when none; a change triggers
     * syncReplayCamera.
     */
    private static int followingId = Integer.MIN_VALUE;

    private UiRuntime() {
    }

    public static void initialize() {
        ActionRegistry.register(UiAction.INSTANCE);
        ClientTickEvents.END_CLIENT_TICK.register(client -> updateCamera());
    }

    public static Object recordingSession() {
        return Flashback.RECORDER;
    }

    public static boolean recordingEnabled() {
        Minecraft minecraft = Minecraft.getInstance();
        Recorder recorder = (Recorder) recordingSession();
        // True only while recording is configured, the recorder is writable and unpaused, no
        // replay is open, a world and player are loaded and the game is unpaused.
        return UiConfig.current.record && recorder != null && recorder.readyToWrite() &&
            !recorder.isPaused() && !Flashback.isInReplay() &&
            minecraft.level != null && minecraft.player != null && !minecraft.isPaused();
    }

    public static void accept(ReplayServer server, UiFrame frame) {
        // A null frame keeps the owner but hides the UI until the next valid frame.
        playback = new Playback(server, frame);
    }

    public static UiFrame currentFrame() {
        Playback value = playback;
        // Null when nothing was accepted or the frame came from a server other than the active
        // one.
        if (value == null || value.owner() != Flashback.getReplayServer()) return null;
        return value.frame();
    }

    public static boolean visible() {
        return visible(currentFrame());
    }

    /** Whether the given frame should be drawn in the current replay preview or export. */
    public static boolean visible(UiFrame frame) {
        // Empty images are the placeholder frames from UiFrame.read and are never drawn.
        if (!Flashback.isInReplay() || frame == null || frame.png().length == 0) return false;
        // While exporting, the export's own include option decides, and no-GUI or depth-map
        // exports never show the UI; otherwise the preview setting does.
        if (Flashback.EXPORT_JOB != null) {
            ExportSettings settings = Flashback.EXPORT_JOB.getSettings();
            return ((UiExportOptions) settings).mireza$include() &&
                !settings.noGui() && !settings.depthMap();
        }
        return UiConfig.current.preview;
    }

    public static void updateCamera() {
        Minecraft minecraft = Minecraft.getInstance();
        UiFrame frame = currentFrame();
        // Following uses the preview setting, or the export's follow option while an export runs.
        boolean follow = Flashback.isInReplay() && frame != null &&
            (Flashback.EXPORT_JOB == null ? UiConfig.current.follow :
                ((UiExportOptions) Flashback.EXPORT_JOB.getSettings()).mireza$follow());
        Entity target = null;
        if (follow && frame != null && minecraft.level != null) {
            ReplayServer server = Flashback.getReplayServer();
            // Prefers the replay server's local player entity; when that is missing or is the
            // viewer itself, the recorded UUID picks another player in the level.
            target = server == null ? null : minecraft.level.getEntity(server.getLocalPlayerId());
            if (target == null || target == minecraft.player) {
                target = minecraft.level.players().stream()
                    .filter(player -> player != minecraft.player &&
                        player.getUUID().equals(frame.player()))
                    .findFirst().orElse(null);
            }
            if (target != null) {
                // Saved only on the first followed tick, so later ticks do not overwrite it with
                // the target.
                if (!following) {
                    previousCamera = minecraft.getCameraEntity();
                    previousType = minecraft.options.getCameraType();
                }
                following = true;
                if (followingId != target.getId()) {
                    followingId = target.getId();
                    syncReplayCamera(server, followingId);
                }
                minecraft.setCameraEntity(target);
                minecraft.options.setCameraType(CameraType.FIRST_PERSON);
                return;
            }
        }
        if (following) {
            // When following stops, the server-side camera returns to the saved entity; the client
            // camera falls back to the local player if that entity was removed or belongs to
            // another level.
            syncReplayCamera(Flashback.getReplayServer(),
                previousCamera == null ? Integer.MIN_VALUE : previousCamera.getId());
            minecraft.setCameraEntity(previousCamera != null && !previousCamera.isRemoved() &&
                previousCamera.level() == minecraft.level ? previousCamera : minecraft.player);
            if (previousType != null) minecraft.options.setCameraType(previousType);
            previousCamera = null;
            previousType = null;
            following = false;
            followingId = Integer.MIN_VALUE;
        }
        // Leaving replay drops the frame and frees the texture.
        if (!Flashback.isInReplay()) {
            playback = null;
            releaseTexture();
        }
        // Close the capture once recording has stopped.
        if (Flashback.RECORDER == null) UiCapture.close();
    }

    /**
     * Finds the replay viewer with the local player's UUID and points its camera at the entity
     * with the given id, or at the viewer itself when no such entity exists.
     */
    private static void syncReplayCamera(ReplayServer server, int target) {
        var minecraft = Minecraft.getInstance();
        LocalPlayer viewer = minecraft.player;
        if (server == null || viewer == null) return;
        UUID id = viewer.getUUID();
        // Replay viewers are changed on the replay server's thread.
        server.execute(() -> {
            for (ReplayPlayer player : server.getReplayViewers()) {
                if (player.getUUID().equals(id)) {
                    Entity entity = player.level().getEntity(target);
                    player.setCamera(entity == null ? player : entity);
                }
            }
        });
    }

    /**
     * Draws the frame and returns true, or returns false when it is hidden or cannot be decoded,
     * freeing any texture in that case.
     */
    public static boolean extract(GuiGraphicsExtractor graphics, UiFrame frame) {
        if (!visible(frame)) return false;
        if (frame != uploaded) {
            NativeImage image = null;
            DynamicTexture dynamicTexture = null;
            try {
                UiFrame.validatePng(frame.png(), frame.width(), frame.height());
                image = NativeImage.read(frame.png());
                releaseTexture();
                dynamicTexture = new DynamicTexture(() -> "Mireza recorded UI", image);
                // Each local is nulled once ownership passes on (image to the texture, texture to
                // the manager), so finally closes only what was not handed over when a step fails.
                image = null;
                Minecraft.getInstance().getTextureManager().register(TEXTURE, dynamicTexture);
                texture = dynamicTexture;
                dynamicTexture = null;
                uploaded = frame;
            } catch (IOException | RuntimeException exception) {
                LoggerFactory.getLogger("mireza-flashback")
                    .warn("Could not decode recorded UI", exception);
                releaseTexture();
                return false;
            } finally {
                if (image != null) image.close();
                if (dynamicTexture != null) dynamicTexture.close();
            }
        }
        Window window = Minecraft.getInstance().getWindow();
        int screenWidth = window.getGuiScaledWidth(), screenHeight = window.getGuiScaledHeight();
        // Fits the frame inside the GUI keeping its aspect ratio: a 1000x1000 frame on a 480x270
        // GUI gets scale 0.27 and is drawn 270x270 at x=(480-270)/2=105, y=0.
        float scale = Math.min(
            (float) screenWidth / frame.width(), (float) screenHeight / frame.height());
        int width = Math.max(1, Math.round(frame.width() * scale));
        int height = Math.max(1, Math.round(frame.height() * scale));
        if (frame.screenOpen()) graphics.blurBeforeThisStratum();
        graphics.blit(RenderPipelines.GUI_TEXTURED_PREMULTIPLIED_ALPHA, TEXTURE,
            (screenWidth - width) / 2, (screenHeight - height) / 2, 0.0F, 0.0F, width, height,
            frame.width(), frame.height(), frame.width(), frame.height());
        return true;
    }

    private static void releaseTexture() {
        if (texture != null) Minecraft.getInstance().getTextureManager().release(TEXTURE);
        texture = null;
        // Clearing uploaded forces the next visible frame to be decoded again.
        uploaded = null;
    }
}

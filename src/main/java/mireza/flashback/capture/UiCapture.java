/*
 * Captures the UI layer into an offscreen RGBA texture at most once every 50 ms, reads it back
 * from the GPU asynchronously, and encodes it to PNG on a daemon thread that publishes the result
 * as latest. The render thread calls beginFrame, draws into target() while it is non-null, then
 * calls finishFrame, or abortFrame if drawing failed. The readback callback hands a RawFrame to
 * the single pendingFrame slot, which the encoder thread drains. A generation counter and a
 * session reference, shared across threads, discard any frame sampled before a session change or
 * invalidation.
 */
package mireza.flashback.capture;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.GpuFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;

import org.joml.Vector4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import mireza.flashback.UiConfig;
import mireza.flashback.UiRuntime;

public final class UiCapture {
    public static final int MAX_DIMENSION = 4096;
    /**
     * Caps total pixels well below MAX_DIMENSION squared, so 4096x4096 is rejected even though
     * each side passes, while 4096x2160 (exactly this value) is accepted.
     */
    public static final long MAX_PIXELS = 8_847_360L;
    /**
     * 32 << 20 is 32 MiB, checked against the encoded PNG size in encodePng.
     */
    public static final int MAX_PNG_BYTES = 32 << 20;
    /**
     * 50,000,000 ns is 50 ms, so beginFrame samples at most 20 frames per second.
     */
    private static final long FRAME_INTERVAL_NANOS = 50_000_000L;
    private static final Logger LOGGER = LoggerFactory.getLogger("MirezaUiCapture");
    private static final Vector4f TRANSPARENT = new Vector4f(0.0F, 0.0F, 0.0F, 0.0F);
    /**
     * Set while a GPU readback is in flight; beginFrame skips sampling and finishFrame refuses a
     * second readback until the callback clears it.
     */
    private static final AtomicBoolean DOWNLOAD_PENDING = new AtomicBoolean();
    private static final AtomicLong SERIAL = new AtomicLong();
    /**
     * Counts failures since the last successful encode or session change; at 3 beginFrame stops
     * sampling, and fail stops logging.
     */
    private static final AtomicInteger FAILURES = new AtomicInteger();
    private static final Object ENCODER_LOCK = new Object();
    /**
     * Written by the encoder thread and cleared to null on session change, invalidation or close.
     */
    public static volatile UiImage latest;
    private static volatile Object activeSession;
    /**
     * Bumped on session change, invalidation and close; frames carrying an older value are treated
     * as stale.
     */
    private static volatile long generation;
    /**
     * Single slot: a newer frame overwrites one not yet encoded, so the encoder skips straight to
     * the newest.
     */
    private static volatile RawFrame pendingFrame;
    private static Thread encoderThread;
    private static TextureTarget frameTarget;
    /**
     * The frame fields below are render-thread state filled by beginFrame and consumed by
     * finishFrame.
     */
    private static long lastCaptureNanos;
    private static boolean frameActive;
    private static boolean frameScreenOpen;
    private static boolean frameCrosshair;
    private static int frameMouseX;
    private static int frameMouseY;
    private static int frameCursorScale;
    private static long frameGeneration;
    private static Object frameSession;
    private static boolean replayingMeshes;

    private UiCapture() {
    }

    public static boolean isReplayingMeshes() {
        return replayingMeshes;
    }

    public static void setReplayingMeshes(boolean replaying) {
        replayingMeshes = replaying;
    }

    public static void beginFrame() {
        // Cleared first so that target() returns null after every early return below.
        frameActive = false;
        Object session = UiRuntime.recordingSession();
        // On a session switch, in-flight frames from the old session become stale and the throttle
        // and failure count start over.
        if (session != activeSession) {
            activeSession = session;
            generation++;
            latest = null;
            lastCaptureNanos = 0L;
            pendingFrame = null;
            FAILURES.set(0);
        }
        // Unlike the recordingEnabled check below, this path also clears latest.
        if (session == null || !UiConfig.current.record || FAILURES.get() >= 3) {
            invalidateSample();
            return;
        }
        if (!UiRuntime.recordingEnabled()) {
            return;
        }
        long now = System.nanoTime();
        // Besides the 50 ms throttle, no new sample starts until the previous readback has
        // finished.
        if (now - lastCaptureNanos < FRAME_INTERVAL_NANOS || DOWNLOAD_PENDING.get()) {
            return;
        }
        RenderTarget main = Minecraft.getInstance().gameRenderer.mainRenderTarget();
        int width = main.width;
        int height = main.height;
        if (!validDimensions(width, height)) {
            invalidateSample();
            return;
        }
        try {
            // The target is rebuilt only when the framebuffer size changes, destroying the old
            // buffers first.
            if (frameTarget == null || frameTarget.width != width || frameTarget.height != height) {
                if (frameTarget != null) {
                    frameTarget.destroyBuffers();
                    frameTarget = null;
                }
                frameTarget = new TextureTarget(
                    "Mireza recorded UI", width, height, GpuFormat.RGBA8_UNORM, GpuFormat.D32_FLOAT
                );
            }
            // Cleared to transparent black with depth 0.0 so that only pixels the UI draws gain
            // alpha.
            RenderSystem.getDevice().createCommandEncoder().clearColorAndDepthTextures(
                frameTarget.getColorTexture(), TRANSPARENT, frameTarget.getDepthTexture(), 0.0D
            );
            // The throttle timestamp advances only once the target is ready, so a failed
            // preparation retries on the next frame.
            lastCaptureNanos = now;
            frameGeneration = generation;
            frameSession = session;
            Minecraft client = Minecraft.getInstance();
            Window window = client.getWindow();
            frameScreenOpen = client.gui.screen() != null;
            frameCrosshair = !frameScreenOpen && !client.gui.hud.isHidden()
                && client.options.getCameraType().isFirstPerson();
            // Converts window coordinates to framebuffer pixels, e.g. xpos 400 in an 800-wide
            // window with a 1600-wide target gives 800; Math.max keeps a zero-size window from
            // dividing by zero.
            frameMouseX = (int) Math.floor(client.mouseHandler.xpos() * width / Math.max(
                1, window.getScreenWidth()
            ));
            frameMouseY = (int) Math.floor(client.mouseHandler.ypos() * height / Math.max(
                1, window.getScreenHeight()
            ));
            // Integer half of the GUI scale clamped to 1..3: scale 1 gives 1, scale 4 gives 2,
            // scale 8 gives 3.
            frameCursorScale = Math.max(1, Math.min(3, window.getGuiScale() / 2));
            frameActive = true;
        } catch (RuntimeException failure) {
            invalidateSample();
            fail("Could not prepare the UI capture target", failure);
        }
    }

    public static boolean validDimensions(int width, int height) {
        // The product is taken as a long so large sides cannot overflow int before the comparison.
        return width > 0 && height > 0 && width <= MAX_DIMENSION && height <= MAX_DIMENSION
            && (long) width * height <= MAX_PIXELS;
    }

    public static RenderTarget target() {
        // A null result tells the caller not to draw into the capture this frame.
        return frameActive ? frameTarget : null;
    }

    public static void finishFrame() {
        if (!frameActive) {
            return;
        }
        frameActive = false;
        // Claims the single readback slot; if another is still pending, this drawn frame is
        // dropped.
        if (!DOWNLOAD_PENDING.compareAndSet(false, true)) {
            return;
        }
        // Copied into locals because the callback runs later, when beginFrame may already have
        // overwritten the fields.
        int width = frameTarget.width;
        int height = frameTarget.height;
        long sampledGeneration = frameGeneration;
        Object session = frameSession;
        boolean screenOpen = frameScreenOpen;
        boolean crosshair = frameCrosshair;
        int mouseX = frameMouseX;
        int mouseY = frameMouseY;
        int cursorScale = frameCursorScale;
        long serial = SERIAL.incrementAndGet();
        GpuBuffer buffer = null;
        try {
            // The buffer holds 4 bytes per pixel, matching the RGBA8 color texture.
            buffer = RenderSystem.getDevice().createBuffer(
                () -> "Mireza UI readback",
                9,
                4L * width * height
            );
            GpuBuffer ownedBuffer = buffer;
            RenderSystem.getDevice().createCommandEncoder().copyTextureToBuffer(
                frameTarget.getColorTexture(), ownedBuffer, 0L, () -> {
                    try (GpuBufferSlice.MappedView mapped = ownedBuffer.map(true, false)) {
                        // Rechecked at completion because the session or generation may have
                        // changed since sampling.
                        if (!sessionCurrent(session, sampledGeneration)) {
                            return;
                        }
                        // multiplyExact throws ArithmeticException, a RuntimeException caught
                        // below, rather than wrapping on overflow.
                        byte[] rgba = new byte[Math.multiplyExact(Math.multiplyExact(width, height), 4)];
                        // Reads through a duplicate so the mapped buffer's own position is left
                        // untouched.
                        ByteBuffer bytes = mapped.data().duplicate();
                        bytes.get(rgba);
                        enqueue(new RawFrame(
                            serial, width, height, rgba, screenOpen, crosshair,
                            mouseX, mouseY, cursorScale, session, sampledGeneration
                        ));
                    } catch (RuntimeException readFailure) {
                        fail("Could not read the recorded UI texture", readFailure);
                    } finally {
                        ownedBuffer.close();
                        DOWNLOAD_PENDING.set(false);
                    }
                }, 0
            );
        } catch (RuntimeException failure) {
            // If queuing fails, the buffer and flag are released here, as the callback's finally
            // would otherwise do.
            if (buffer != null) {
                buffer.close();
            }
            DOWNLOAD_PENDING.set(false);
            fail("Could not queue the UI texture readback", failure);
        }
    }

    private static boolean sessionCurrent(Object session, long sampledGeneration) {
        // The last check also catches a session switch that beginFrame has not yet observed.
        return session == activeSession
            && sampledGeneration == generation
            && session == UiRuntime.recordingSession();
    }

    /**
     * Overwrites the slot, starts the encoder thread lazily or restarts it if it died, and wakes
     * it; the lock serializes this with encodeLoop's take.
     */
    private static void enqueue(RawFrame frame) {
        synchronized (ENCODER_LOCK) {
            pendingFrame = frame;
            if (encoderThread == null || !encoderThread.isAlive()) {
                encoderThread = new Thread(UiCapture::encodeLoop, "Mireza UI PNG encoder");
                encoderThread.setDaemon(true);
                encoderThread.start();
            }
            ENCODER_LOCK.notifyAll();
        }
    }

    private static void encodeLoop() {
        // Holds the last frame successfully published, used to skip re-encoding identical pixels.
        RawFrame previous = null;
        while (!Thread.currentThread().isInterrupted()) {
            RawFrame frame;
            synchronized (ENCODER_LOCK) {
                // Looping on the condition guards against spurious wakeups.
                while (pendingFrame == null) {
                    try {
                        ENCODER_LOCK.wait();
                    } catch (InterruptedException interrupted) {
                        // An interrupt, as sent by close, ends the thread with its flag restored.
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                frame = pendingFrame;
                pendingFrame = null;
            }
            if (!sessionCurrent(frame.session(), frame.generation())) {
                // Stale frames are dropped, and deduplication restarts so nothing is compared
                // across sessions.
                previous = null;
                continue;
            }
            // The cursor is drawn before the comparison, so cursor movement alone counts as a
            // change.
            if (frame.screenOpen()) {
                drawCursor(frame);
            }
            // An unchanged frame is skipped, and latest keeps the earlier image and serial.
            if (samePixels(previous, frame)) {
                continue;
            }
            try {
                byte[] png = encodePng(frame.width(), frame.height(), frame.rgba());
                // Rechecked because encoding may take long enough for the session to change
                // meanwhile.
                if (sessionCurrent(frame.session(), frame.generation())) {
                    latest = new UiImage(
                        frame.serial(), frame.width(), frame.height(), png,
                        frame.screenOpen(), frame.crosshair(), frame.session()
                    );
                    // A success resets the failure count, letting beginFrame resume sampling.
                    FAILURES.set(0);
                    previous = frame;
                }
            } catch (IOException | RuntimeException failure) {
                fail("Could not encode a recorded UI frame", failure);
            }
        }
    }

    private static boolean samePixels(RawFrame previous, RawFrame frame) {
        // Mouse coordinates are not compared directly because the cursor is already drawn into
        // rgba.
        return previous != null
            && previous.session() == frame.session()
            && previous.generation() == frame.generation()
            && previous.width() == frame.width()
            && previous.height() == frame.height()
            && previous.screenOpen() == frame.screenOpen()
            && previous.crosshair() == frame.crosshair()
            && Arrays.equals(previous.rgba(), frame.rgba());
    }

    private static void drawCursor(RawFrame frame) {
        // No cursor is drawn when its top-left hotspot lies outside the frame; cells beyond the
        // edges are clipped per pixel below.
        if (frame.mouseX() < 0 || frame.mouseY() < 0
            || frame.mouseX() >= frame.width() || frame.mouseY() >= frame.height()) {
            return;
        }
        // X cells are black, W cells white, and dots leave the pixel untouched.
        String[] shape = new String[] {
            "X..........",
            "XX.........",
            "XWX........",
            "XWWX.......",
            "XWWWX......",
            "XWWWWX.....",
            "XWWWWWX....",
            "XWWWWWWX...",
            "XWWWWWWWX..",
            "XWWWWXXXXX.",
            "XWWXWX.....",
            "XWX.WX.....",
            "XX..XWX....",
            "X...XWX....",
            ".....XX...."
        };
        // Each shape cell becomes a scale-by-scale block anchored at the mouse position.
        int scale = frame.cursorScale();
        for (int y = 0; y < shape.length; y++) {
            for (int x = 0; x < shape[y].length(); x++) {
                char pixel = shape[y].charAt(x);
                if (pixel == '.') {
                    continue;
                }
                byte color = pixel == 'W' ? (byte) 0xff : 0;
                for (int dy = 0; dy < scale; dy++) {
                    int targetY = frame.mouseY() + y * scale + dy;
                    if (targetY < 0 || targetY >= frame.height()) {
                        continue;
                    }
                    for (int dx = 0; dx < scale; dx++) {
                        int targetX = frame.mouseX() + x * scale + dx;
                        if (targetX < 0 || targetX >= frame.width()) {
                            continue;
                        }
                        // Rows are stored bottom-up, so top-based row targetY maps to height -
                        // targetY - 1, e.g. height 100 and targetY 0 give row 99.
                        int offset = ((frame.height() - targetY - 1) * frame.width() + targetX) * 4;
                        frame.rgba()[offset] = color;
                        frame.rgba()[offset + 1] = color;
                        frame.rgba()[offset + 2] = color;
                        // Alpha is forced opaque because the background was cleared transparent.
                        frame.rgba()[offset + 3] = (byte) 0xff;
                    }
                }
            }
        }
    }

    /**
     * Packs RGBA bytes into ARGB ints one row at a time, e.g. pixel (2,1) at width 10 starts at
     * byte 48.
     */
    static byte[] encodePng(int width, int height, byte[] rgba) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int offset = (y * width + x) * 4;
                row[x] = ((rgba[offset + 3] & 0xff) << 24)
                    | ((rgba[offset] & 0xff) << 16)
                    | ((rgba[offset + 1] & 0xff) << 8)
                    | (rgba[offset + 2] & 0xff);
            }
            // Writes buffer row y to image row height - y - 1, flipping the bottom-up readback
            // upright.
            image.setRGB(0, height - y - 1, width, 1, row, 0, width);
        }
        try (ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            // ImageIO.write returns false rather than throwing when no PNG writer exists.
            if (!ImageIO.write(image, "png", output)) {
                throw new IOException("No PNG writer is available");
            }
            // The limit can only be checked after encoding; an oversized frame surfaces as an
            // IOException and is counted by fail.
            if (output.size() > MAX_PNG_BYTES) {
                throw new IOException("UI PNG exceeds the frame size limit");
            }
            return output.toByteArray();
        } finally {
            image.flush();
        }
    }

    private static void fail(String message, Exception failure) {
        // Every failure is counted, but only the first three are logged.
        if (FAILURES.incrementAndGet() <= 3) {
            LOGGER.warn(message, failure);
        }
    }

    public static void abortFrame(RuntimeException failure) {
        frameActive = false;
        invalidateSample();
        fail("Could not draw the recorded UI layer", failure);
    }

    private static void invalidateSample() {
        // The new generation makes any in-flight readback or queued frame stale.
        generation++;
        latest = null;
        pendingFrame = null;
    }

    public static void close() {
        frameActive = false;
        replayingMeshes = false;
        activeSession = null;
        generation++;
        latest = null;
        pendingFrame = null;
        synchronized (ENCODER_LOCK) {
            if (encoderThread != null) {
                // The interrupt ends encodeLoop; a later enqueue starts a fresh thread.
                encoderThread.interrupt();
                encoderThread = null;
            }
        }
        if (frameTarget != null) {
            frameTarget.destroyBuffers();
            frameTarget = null;
        }
    }

    /**
     * Snapshot of one read-back frame with the cursor and HUD state and the session and generation
     * it was sampled under; drawCursor mutates rgba in place.
     */
    private record RawFrame(
        long serial,
        int width,
        int height,
        byte[] rgba,
        boolean screenOpen,
        boolean crosshair,
        int mouseX,
        int mouseY,
        int cursorScale,
        Object session,
        long generation
    ) {
    }
}

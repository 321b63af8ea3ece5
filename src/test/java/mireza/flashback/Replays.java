/*
 * write produces a replay through ReplayWriter with one UI action per tick, each followed by an
 * empty next-tick entry. frames reads that layout back by hand, skipping a 20-byte header and
 * decoding only the entries named like UiAction. solid and image make and read the PNGs carried in
 * frames.
 */
package mireza.flashback;

import com.moulberry.flashback.io.ReplayWriter;

import io.netty.buffer.Unpooled;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.network.RegistryFriendlyByteBuf;

/** Reads and writes the UI frames of stand-in replay files, and their PNGs. */
final class Replays {
    static final UUID PLAYER = new UUID(1L, 2L);
    static final int WORLD = 0xFF6699E6;

    private Replays() {
    }

    static List<UiFrame> frames(Path replay) throws IOException {
        List<UiFrame> frames = new ArrayList<>();
        try (DataInputStream input = new DataInputStream(Files.newInputStream(replay))) {
            // The reader depends on ReplayWriter putting exactly 20 bytes before the first entry.
            input.skipNBytes(20);
            while (input.available() > 0) {
                // Each entry is a modified-UTF-8 name, a 4-byte length and that many bytes;
                // entries with other names, such as the tick markers, are read and dropped.
                String name = input.readUTF();
                byte[] payload = input.readNBytes(input.readInt());
                if (name.equals(UiAction.INSTANCE.name().toString())) {
                    frames.add(UiFrame.read(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(payload))));
                }
            }
        }
        return frames;
    }

    /** A replay of the recorded player 7, one tick per frame. */
    static Path write(Path replay, UiFrame... frames) throws IOException {
        // 7 is the entity id and PLAYER the UUID of the recorded player; the playback tests expect
        // the camera to move to entity 7.
        try (ReplayWriter writer = new ReplayWriter(replay, 7, PLAYER)) {
            for (UiFrame frame : frames) {
                writer.startAction(UiAction.INSTANCE);
                frame.write(writer.friendlyByteBuf());
                writer.finishAction(UiAction.INSTANCE);
                writer.write(ReplayWriter.NEXT_TICK, new byte[0]);
            }
        }
        return replay;
    }

    /**
     * For example, solid(4, 4, 0xFFFF0000, false, true) is a 4x4 opaque red PNG flagged with a
     * crosshair and no screen.
     */
    static UiFrame solid(int width, int height, int argb, boolean screenOpen, boolean crosshair) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, argb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new UiFrame(PLAYER, width, height, screenOpen, crosshair, png.toByteArray());
    }

    static BufferedImage image(byte[] png) throws IOException {
        return ImageIO.read(new ByteArrayInputStream(png));
    }

    static BufferedImage image(Path png) throws IOException {
        return ImageIO.read(png.toFile());
    }
}

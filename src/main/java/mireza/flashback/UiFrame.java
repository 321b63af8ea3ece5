/*
 * Holds one captured UI image with the recorded player's UUID, its pixel size and two HUD flags,
 * and converts it to and from a versioned byte layout, checking non-empty images against the
 * UiCapture limits.
 */
package mireza.flashback;

import java.nio.ByteBuffer;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;

import mireza.flashback.capture.UiCapture;

public record UiFrame(UUID player, int width, int height, boolean screenOpen,
                      boolean crosshair, byte[] png) {
    public void write(RegistryFriendlyByteBuf buffer) {
        // Format version 1; read rejects any other value.
        buffer.writeVarInt(1);
        buffer.writeUUID(this.player);
        buffer.writeVarInt(this.width);
        buffer.writeVarInt(this.height);
        buffer.writeBoolean(this.screenOpen);
        buffer.writeBoolean(this.crosshair);
        buffer.writeByteArray(this.png);
    }

    public static UiFrame read(RegistryFriendlyByteBuf buffer) {
        if (buffer.readVarInt() != 1) {
            throw new IllegalArgumentException("Unsupported UI frame version");
        }
        UUID player = buffer.readUUID();
        int width = buffer.readVarInt();
        int height = buffer.readVarInt();
        boolean screenOpen = buffer.readBoolean();
        boolean crosshair = buffer.readBoolean();
        // Same cap as validatePng.
        byte[] png = buffer.readByteArray(UiCapture.MAX_PNG_BYTES);
        // Zero size with no bytes is an accepted empty placeholder: its flags are forced false,
        // validation is skipped, and UiRuntime.visible treats it as hidden.
        if (png.length == 0 && width == 0 && height == 0) {
            return new UiFrame(player, 0, 0, false, false, png);
        }
        validatePng(png, width, height);
        return new UiFrame(player, width, height, screenOpen, crosshair, png);
    }

    public static void validatePng(byte[] png, int width, int height) {
        // 33 bytes covers the signature plus the IHDR chunk's length, type, 13 data bytes and CRC,
        // so the header reads below cannot run past the array.
        if (width < 1 || height < 1 || width > UiCapture.MAX_DIMENSION ||
            height > UiCapture.MAX_DIMENSION || (long) width * height > UiCapture.MAX_PIXELS ||
            png.length < 33 || png.length > UiCapture.MAX_PNG_BYTES) {
            throw new IllegalArgumentException("UI image exceeds limits");
        }
        ByteBuffer data = ByteBuffer.wrap(png);
        // Requires the PNG signature, then an IHDR chunk of length 13 whose width and height match
        // the frame, bit depth 8 and colour type 6 (RGBA).
        if (data.getLong() != 0x89504E470D0A1A0AL || data.getInt() != 13 ||
            data.getInt() != 0x49484452 || data.getInt() != width ||
            data.getInt() != height || data.get() != 8 || data.get() != 6) {
            throw new IllegalArgumentException("Unexpected UI PNG header");
        }
    }
}

package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

/** Stand-in for the game's packet buffer: a Netty ByteBuf with VarInt, UUID and byte-array encoding. */
public class RegistryFriendlyByteBuf {
    public final ByteBuf source;

    /**
     * Wraps a Netty buffer in source rather than extending ByteBuf as the game's buffer does, and
     * has no registry access.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public boolean isReadable() {
        return source.isReadable();
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public void skipBytes(int length) {
        source.skipBytes(length);
    }

    public void writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte part = source.readByte();
            value |= (part & 0x7F) << shift;
            if ((part & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("VarInt too big");
    }

    public void writeUUID(UUID uuid) {
        source.writeLong(uuid.getMostSignificantBits()).writeLong(uuid.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    public void writeBoolean(boolean value) {
        source.writeBoolean(value);
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public void writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
    }

    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        // Bad lengths throw IllegalArgumentException here, where the game throws Netty's
        // DecoderException.
        if (length < 0 || length > maxLength || length > source.readableBytes()) {
            throw new IllegalArgumentException("Byte array of " + length + " bytes, at most " + maxLength);
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return bytes;
    }
}

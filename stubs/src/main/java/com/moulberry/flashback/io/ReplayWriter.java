package com.moulberry.flashback.io;

import com.moulberry.flashback.action.Action;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;

/**
 * Stand-in for Flashback's replay writer. The file: the recorded player's id and UUID, then
 * entries of action name, payload length and payload; a next_tick entry ends each tick.
 */
public class ReplayWriter implements AutoCloseable {
    public static final String NEXT_TICK = "flashback:next_tick";
    public static final String SNAPSHOT = "flashback:snapshot";
    /** How many entries of each name were written. */
    public final Map<String, Integer> written = new TreeMap<>();
    private final DataOutputStream output;
    private final RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());

    public ReplayWriter(Path file, int playerId, UUID player) throws IOException {
        output = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)));
        output.writeInt(playerId);
        output.writeLong(player.getMostSignificantBits());
        output.writeLong(player.getLeastSignificantBits());
    }

    public void startAction(Action action) {
        buffer.source.clear();
    }

    public RegistryFriendlyByteBuf friendlyByteBuf() {
        return buffer;
    }

    public void finishAction(Action action) {
        write(action.name().toString(), ByteBufUtil.getBytes(buffer.source));
    }

    public void write(String name, byte[] payload) {
        try {
            output.writeUTF(name);
            output.writeInt(payload.length);
            output.write(payload);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        written.merge(name, 1, Integer::sum);
    }

    @Override
    public void close() throws IOException {
        output.close();
    }
}

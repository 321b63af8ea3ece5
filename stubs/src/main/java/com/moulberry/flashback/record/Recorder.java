package com.moulberry.flashback.record;

import com.moulberry.flashback.io.AsyncReplaySaver;
import com.moulberry.flashback.io.ReplayWriter;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Stand-in for Flashback's recorder: one tick of data at a time, a snapshot at start and every 6000 ticks. */
public class Recorder {
    private final ReplayWriter writer;
    private final AsyncReplaySaver asyncReplaySaver;
    private int ticksSinceSnapshot;
    private boolean ready;
    public boolean paused;

    public Recorder(Path file) throws IOException {
        LocalPlayer player = Minecraft.getInstance().player;
        writer = new ReplayWriter(file, player.getId(), player.getUUID());
        asyncReplaySaver = new AsyncReplaySaver(writer);
        writeSnapshot(true);
        ready = true;
    }

    public boolean readyToWrite() {
        return ready;
    }

    public boolean isPaused() {
        return paused;
    }

    public void endTick() {
        writeLocalData();
        asyncReplaySaver.submit(writer -> writer.write(ReplayWriter.NEXT_TICK, new byte[0]));
        if (++ticksSinceSnapshot >= 6000) writeSnapshot(false);
    }

    /** The local player's own data; the stand-in world has none to write. */
    public void writeLocalData() {
    }

    public void writeSnapshot(boolean actual) {
        ticksSinceSnapshot = 0;
        writeCustomSnapshot(writer -> writer.write(ReplayWriter.SNAPSHOT, new byte[0]));
    }

    public void writeCustomSnapshot(Consumer<ReplayWriter> snapshot) {
        asyncReplaySaver.submit(snapshot);
    }

    /** Stops and saves the file; answers how many entries of each name were written. */
    public Map<String, Integer> stop() throws InterruptedException {
        ready = false;
        asyncReplaySaver.stop();
        return writer.written;
    }
}

package com.moulberry.flashback;

import com.moulberry.flashback.exporting.ExportJob;
import com.moulberry.flashback.playback.ReplayServer;
import com.moulberry.flashback.record.Recorder;

import java.io.IOException;
import java.nio.file.Path;

/** Stand-in for Flashback's entry point: the running recorder, replay and export. */
public final class Flashback {
    public static volatile Recorder RECORDER;
    public static volatile ExportJob EXPORT_JOB;
    private static volatile ReplayServer replayServer;

    private Flashback() {
    }

    public static boolean isInReplay() {
        return replayServer != null;
    }

    public static ReplayServer getReplayServer() {
        return replayServer;
    }

    /** Opens a replay and plays its first tick, the start snapshot among it. */
    public static ReplayServer openReplay(Path file) throws Exception {
        replayServer = new ReplayServer(file);
        replayServer.tick();
        return replayServer;
    }

    public static void exitReplay() throws IOException {
        replayServer.close();
        replayServer = null;
    }
}

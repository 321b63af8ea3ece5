package com.moulberry.flashback.playback;

import com.moulberry.flashback.action.Action;
import com.moulberry.flashback.action.ActionRegistry;
import com.moulberry.flashback.io.ReplayWriter;

import io.netty.buffer.Unpooled;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Flashback's replay server: reads a replay file written by the stand-in recorder and
 * plays it tick by tick on its own thread, handing each entry to the action registered under its
 * name. Its level holds the recorded player and the viewer; the client gets a copy of both.
 */
public class ReplayServer {
    private final DataInputStream input;
    private final int localPlayerId;
    private final List<ReplayPlayer> viewers;
    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Replay server"));

    public ReplayServer(Path file) throws IOException {
        input = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)));
        localPlayerId = input.readInt();
        UUID recorded = new UUID(input.readLong(), input.readLong());
        Level level = new Level();
        new Player(localPlayerId, recorded, level);
        // The viewer is spawned after the recorded player.
        LocalPlayer viewer = new LocalPlayer(localPlayerId + 1, UUID.randomUUID(), new Level());
        viewers = List.of(new ReplayPlayer(viewer.getId(), viewer.getUUID(), level));
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = viewer.level();
        new Player(localPlayerId, recorded, minecraft.level);
        minecraft.player = viewer;
        minecraft.setCameraEntity(viewer);
    }

    public int getLocalPlayerId() {
        return localPlayerId;
    }

    public List<ReplayPlayer> getReplayViewers() {
        return viewers;
    }

    public void execute(Runnable task) {
        thread.execute(task);
    }

    /** Plays the next tick's entries on the server thread; false once the file has ended. */
    public boolean tick() throws Exception {
        return thread.submit(() -> {
            while (true) {
                String name;
                try {
                    name = input.readUTF();
                } catch (EOFException end) {
                    return false;
                }
                byte[] payload = input.readNBytes(input.readInt());
                if (name.equals(ReplayWriter.NEXT_TICK)) return true;
                Action action = ActionRegistry.get(name);
                if (action != null) action.handle(this, new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(payload)));
            }
        }).get();
    }

    /** Leaves the replay: the client is left without a level or player. */
    public void close() throws IOException {
        thread.shutdown();
        input.close();
        Minecraft.getInstance().level = null;
        Minecraft.getInstance().player = null;
    }
}

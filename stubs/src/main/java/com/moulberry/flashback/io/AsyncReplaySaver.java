package com.moulberry.flashback.io;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** Stand-in for Flashback's saver: a thread that runs queued tasks on the writer, then closes it. */
public class AsyncReplaySaver {
    private final ArrayBlockingQueue<Consumer<ReplayWriter>> tasks = new ArrayBlockingQueue<>(256);
    private final AtomicBoolean hasStopped = new AtomicBoolean();
    private final AtomicReference<Throwable> error = new AtomicReference<>();
    private final Thread thread;

    public AsyncReplaySaver(ReplayWriter writer) {
        thread = new Thread(() -> {
            try (writer) {
                while (!hasStopped.get() || !tasks.isEmpty()) {
                    Consumer<ReplayWriter> task = tasks.poll(10, TimeUnit.MILLISECONDS);
                    if (task != null) task.accept(writer);
                }
            } catch (Throwable throwable) {
                error.set(throwable);
            }
        }, "Replay saver");
        thread.start();
    }

    private void checkForError() {
        if (error.get() != null) throw new IllegalStateException("The replay saver failed", error.get());
    }

    public void submit(Consumer<ReplayWriter> task) {
        checkForError();
        try {
            tasks.put(task);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs what is queued, closes the file and waits for it. */
    public void stop() throws InterruptedException {
        hasStopped.set(true);
        thread.join();
        checkForError();
    }
}

/*
 * Adds a non-blocking enqueue to Flashback's async replay saver, exposed through UiTaskQueue for
 * tick-time UI frame writes.
 */
package mireza.flashback.mixin;

import com.moulberry.flashback.io.AsyncReplaySaver;
import com.moulberry.flashback.io.ReplayWriter;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

import mireza.flashback.UiTaskQueue;

@Mixin(value = AsyncReplaySaver.class, remap = false)
public abstract class SaverQueueMixin implements UiTaskQueue {
    @Shadow @Final private ArrayBlockingQueue<Consumer<ReplayWriter>> tasks;
    @Shadow @Final private AtomicBoolean hasStopped;
    @Shadow protected abstract void checkForError();

    @Override
    public boolean mireza$offer(Consumer<ReplayWriter> task) {
        // Runs checkForError first so a failure from the writer is raised here before anything is
        // queued.
        checkForError();
        // Returns false without queueing when the saver has stopped. ArrayBlockingQueue.offer also
        // returns false when the queue is full, instead of waiting.
        return !hasStopped.get() && tasks.offer(task);
    }
}

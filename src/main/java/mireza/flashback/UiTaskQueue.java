/*
 * Offers a task that takes a ReplayWriter, answering with a boolean.
 */
package mireza.flashback;

import com.moulberry.flashback.io.ReplayWriter;

import java.util.function.Consumer;

public interface UiTaskQueue {
    boolean mireza$offer(Consumer<ReplayWriter> task);
}

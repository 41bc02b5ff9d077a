package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background work on one shared worker thread, in order.
 */
public class TaskExecutor {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "TaskExecutor"));

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}

package app.core;

/**
 * Background work of the start-up (on the daemon thread), and the advertising id (OAID), which only
 * a vendor's id service supplies; without one it is empty.
 */
public class TaskScheduler {

    public static void schedule(Runnable task) {
        DaemonHandler.postToDaemon(task);
    }

    public static String getOaid() {
        return "";
    }
}

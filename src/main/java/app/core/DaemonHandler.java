/*
 * Holds two shared handlers: a background handler on one named HandlerThread, created on first
 * use, and a main-thread handler. Daemon posts create the thread lazily. Main posts require
 * initMainHandler to have run beforehand.
 */
package app.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class DaemonHandler {
    public static Handler daemonHandler;
    public static Handler mainHandler;
    public static Object lock = new Object();

    public static final boolean postToDaemon(Runnable runnable) {
        ensureDaemonHandler();
        return daemonHandler.post(runnable);
    }

    public static final boolean postToMain(Runnable runnable) {
        return mainHandler.post(runnable);
    }

    public static final boolean postToMainDelayed(Runnable runnable, long delayMillis) {
        return mainHandler.postDelayed(runnable, delayMillis);
    }


    public static final boolean postToDaemonDelayed(Runnable task, long delay) {
        ensureDaemonHandler();
        return daemonHandler.postDelayed(task, delay);
    }

    public static final void ensureDaemonHandler() {
        // Locking on the shared lock means concurrent first calls start only one thread.
        synchronized (lock) {
            if (daemonHandler == null) {
                HandlerThread thread = new HandlerThread("daemon-handler-thread");
                thread.start();
                daemonHandler = new Handler(thread.getLooper());
            }
        }
    }

    public static final void initMainHandler() {
        mainHandler = new Handler(Looper.getMainLooper());
    }


}

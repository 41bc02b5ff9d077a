/*
 * Scans for app items on a background thread named "PreLoader" and hands the list to one shared
 * static listener. All reads and writes of the listener and the stored list happen under the
 * shared lock. Whether preload finishes first or setListener runs first, the list is delivered
 * once. A list that goes straight to a listener is not stored. A stored list stays until clear, so
 * a later setListener receives it again.
 */
package app.core;

import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * Loads the app items on a background thread and hands them to the listener,
 * or keeps them until a listener is registered.
 */
public class DataPreloader {
    public static Object lock = new Object();
    public static List<AppItem> preloadedData;
    public static DataListener listener = null;

    public interface DataListener {
    }

    public static void preload(final Context context) {
        new Thread("PreLoader") {
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                // The scan runs outside the lock, so setListener and clear are not held up while
                // it works.
                List<AppItem> items = BundleUtil.scanApks(context);
                synchronized (DataPreloader.lock) {
                    Log.d("fen.xj0", "loadData " + DataPreloader.listener);
                    if (DataPreloader.listener != null) {
                        ((AppListReceiver) DataPreloader.listener).onDataLoaded(items);
                    } else {
                        DataPreloader.preloadedData = items;
                    }
                }
            }
        }.start();
    }

    public static void setListener(DataListener dataListener) {
        if (dataListener != null) {
            synchronized (lock) {
                Log.d("xj0", "listenData " + preloadedData);
                listener = dataListener;
                if (preloadedData != null) {
                    ((AppListReceiver) listener).onDataLoaded(preloadedData);
                }
            }
        }
    }

    /**
     * If a preload is still running, it stores its result after this, because the listener is now
     * null.
     */
    public static void clear() {
        synchronized (lock) {
            listener = null;
            preloadedData = null;
        }
    }
}

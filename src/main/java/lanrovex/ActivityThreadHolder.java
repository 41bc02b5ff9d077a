/*
 * Finds the process's ActivityThread object through ActivityThreadRef and caches it in a public
 * static field. getActivityThread first tries a direct call. If that yields null,
 * fetchActivityThread repeats the call on the main looper and waits briefly for the result. Both
 * paths store what they get in activityThread.
 */
package lanrovex;

import android.os.Handler;
import android.os.Looper;

@Deprecated
public class ActivityThreadHolder {
    public static Object activityThread;

    /**
     * Stores the value and returns it, so a call can assign and cache in one step; a null argument
     * overwrites an earlier value.
     */
    public static Object setActivityThread(Object activityThread) {
        ActivityThreadHolder.activityThread = activityThread;
        return activityThread;
    }

    public static Object fetchActivityThread() {
        Handler handler = new Handler(Looper.getMainLooper());
        final Object sync = new Object();
        final boolean[] done = new boolean[1];
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    setActivityThread(ActivityThreadRef.currentActivityThread.invoke());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    synchronized (sync) {
                        done[0] = true;
                        sync.notify();
                    }
                }
            }
        });
        // On the main thread the posted runnable cannot run until this method returns, so waiting
        // would only stall; there the current value is returned at once, and elsewhere the wait is
        // capped at 300 ms and may end with null.
        if (activityThread == null && Looper.getMainLooper() != Looper.myLooper()) {
            synchronized (sync) {
                try {
                    if (!done[0]) {
                        sync.wait(300);
                    }
                } catch (InterruptedException e) {
                    //ignore
                }
            }
        }
        return activityThread;
    }

    public static synchronized Object getActivityThread() {
        if (activityThread == null) {
            activityThread = ActivityThreadRef.currentActivityThread.invoke();
            if (activityThread == null) {
                activityThread = fetchActivityThread();
            }
        }
        return activityThread;
    }
}

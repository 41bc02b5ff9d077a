package app.core;

import android.content.Context;
import android.os.SystemClock;

/**
 * Spaces the automatic upgrade checks of a process: at most one an hour. A check allowed now is
 * recorded; a new process checks at once.
 */
public class UpgradeScheduler {
    public static final long CHECK_INTERVAL = 60 * 60 * 1000L;
    private static long lastCheck = -1L;

    public static synchronized boolean canCheckNow(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (lastCheck >= 0 && Math.abs(now - lastCheck) < CHECK_INTERVAL) {
            return false;
        }
        lastCheck = now;
        return true;
    }
}

package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Times each auth code from its last status change: setAuthStatus2 restarts the code's timing.
 */
public class AuthTimer {
    public static final Map<Integer, Long> timingStart = new HashMap<>();

    public void register(AuthEventHandler handler) {
        handler.add(this);
    }

    public static synchronized void resetTiming(int authCode) {
        timingStart.put(authCode, System.currentTimeMillis());
    }
}

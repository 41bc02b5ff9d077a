package app.core;

import com.qihoo360.mobilesafe.report.ReportClient;

/**
 * Counts the guide's permission events with the report client.
 */
public class PermissionStats {

    public void register(AuthEventHandler handler) {
        handler.add(this);
    }

    public static void reportEvent(int eventId) {
        ReportClient.countReport("authguide_event_" + eventId);
    }
}

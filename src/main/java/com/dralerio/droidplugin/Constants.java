package com.dralerio.droidplugin;

/**
 * Class names of the host's own components that the engine addresses by name.
 */
public class Constants {
    /** The activity that opens an intent wrapped for a clone's user (shortcuts, proxy intents). */
    public static final String PROXY_ACTIVITY = "com.dralerio.droidplugin.stub.ProxyActivity";
    /** Where a clone's activity PendingIntent is redirected. */
    public static final String PENDING_ACTIVITY_BRIDGE = "com.allerix.bridge.PendingIntentActivityBridge";
    /** Where a clone's service PendingIntent is redirected. */
    public static final String PENDING_SERVICE_BRIDGE = "com.allerix.bridge.PendingIntentServiceBridge";
    /** Where a clone's broadcast PendingIntent is redirected. */
    public static final String PENDING_RECEIVER_BRIDGE = "com.allerix.bridge.PendingIntentReceiverBridge";
    /** The host's own job service; the job store leaves its jobs alone. */
    public static final String STUB_JOB_SERVICE = "com.dralerio.droidplugin.stub.StubJobService";
}

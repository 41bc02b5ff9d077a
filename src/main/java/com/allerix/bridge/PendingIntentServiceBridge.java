package com.allerix.bridge;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dralerio.droidplugin.pm.PluginManagerService;
import com.dralerio.helper.Log;

import lanrovex.DockerIntent;

/**
 * Where a clone's service PendingIntent comes back when the system fires it (Constants.
 * PENDING_SERVICE_BRIDGE, in the core process): the clone's own intent and user are restored from
 * the redirect intent (DockerIntent.buildRedirectIntent) and the clone's service is started in a
 * stub process of the clone, for that user.
 */
public class PendingIntentServiceBridge extends Service {
    private static final String TAG = "PendingIntentServiceBridge";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DockerIntent.CallerIntentInfo caller = intent != null ? DockerIntent.restoreIntent(intent, true) : null;
        if (caller != null) {
            Intent service = DockerIntent.fixBundleLoader(caller.intent, getClassLoader());
            Intent start = PluginManagerService.getInstance().getServiceIntent(service, caller.userId);
            if (start != null) {
                startService(start);
            } else {
                Log.w(TAG, "no clone service of user %d for %s", caller.userId, service);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

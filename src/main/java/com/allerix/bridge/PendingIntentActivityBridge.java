package com.allerix.bridge;

import android.content.Intent;
import android.os.Bundle;

import lanrovex.DockerIntent;

/**
 * Where a clone's activity PendingIntent comes back when the system fires it (a notification tap,
 * an alarm): the clone's own intent and user are restored from the redirect intent
 * (DockerIntent.buildRedirectIntent) and handed on to the clone's activity in its stub.
 */
public class PendingIntentActivityBridge extends AbstractPendingIntentActivityBridge {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DockerIntent.CallerIntentInfo caller = DockerIntent.restoreIntent(getIntent(), false);
        if (caller != null) {
            userId = caller.userId;
            Intent start = new Intent(getIntent());
            // the clone's data and type, not the redirect's composed type
            start.setDataAndType(caller.intent.getData(), caller.intent.getType());
            start.putExtra("com.dralerio.droidplugin.OldIntent", DockerIntent.fixBundleLoader(caller.intent, getClassLoader()));
            distributeActivityPendingIntent(start);
        }
        finish();
    }
}

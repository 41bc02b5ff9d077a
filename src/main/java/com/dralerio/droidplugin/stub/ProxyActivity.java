package com.dralerio.droidplugin.stub;

import android.app.Activity;
import android.os.Bundle;

import com.dralerio.droidplugin.pm.PluginPackageManager;

import lanrovex.DockerIntent;

/**
 * Opens an intent that DockerIntent wrapped for a clone's user (a shortcut, a proxied intent):
 * the clone activity it resolves to is started for that user, and this activity ends.
 */
public class ProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DockerIntent.IntentWrap wrap = DockerIntent.parseIntentWrapFromExtras(getIntent());
        if (wrap == null) {
            wrap = DockerIntent.parseIntentWrap(getIntent());
        }
        if (wrap != null) {
            PluginPackageManager.getInstance().startActivity(wrap.intent, null, -1, null, wrap.userId);
        }
        finish();
    }
}

/*
 * Broadcast receiver that passes the intent's "plugin" string extra to
 * PluginLoader.loadPluginInfo, ignoring null intents and missing or empty names.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public final class PluginReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        final String name = intent.getStringExtra("plugin");
        if (TextUtils.isEmpty(name)) {
            return;
        }
        PluginLoader.loadPluginInfo(name);
    }
}

/*
 * When run, sends one local broadcast with a fixed dismiss-dialog action to all processes through
 * IPC, using the context captured at construction.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import com.qihoo360.replugin.base.IPC;

public class LargePluginDismissTask implements Runnable {
    public final Context appContext;

    public LargePluginDismissTask(PluginLoader loader, Context context) {
        appContext = context;
    }

    @Override
    public void run() {
        // Tell all processes to dismiss the large-plugin loading dialog
        Intent intent = new Intent("com.qihoo360.replugin.load_large_plugin.dismiss_dlg");
        IPC.sendLocalBroadcast2All(appContext, intent);
    }

}

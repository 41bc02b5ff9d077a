/*
 * Part of the stand-in for the plug-in host (com.qihoo360.replugin), which no registry serves: the
 * app's callbacks that the host keeps in its configuration. This host holds no plug-ins, so it never
 * has cause to call them.
 */
package com.qihoo360.replugin;

import android.content.Context;

public class PluginCallbacks {
    private final Context context;

    public PluginCallbacks(Context context) {
        this.context = context;
    }
}

/*
 * Part of the stand-in for the plug-in host (com.qihoo360.replugin), which no registry serves: the
 * host's list of built-in plug-ins, which it registers when the app starts. This host holds none.
 */
package app.core;

import android.util.Log;

public class HostPlugins {

    public static void init() {
        Log.d("RePlugin", "built-in plug-ins: none");
    }
}

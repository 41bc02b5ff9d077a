/*
 * Part of the stand-in for the plug-in host (com.qihoo360.replugin), which no registry serves: the
 * host's plug-in loader. It asks the host for the named plug-in; this host holds none.
 */
package app.core;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

public class PluginLoader {

    public static PluginInfo loadPluginInfo(String name) {
        return RePlugin.getPluginInfo(name);
    }
}

/*
 * Part of the stand-in for the plug-in host (com.qihoo360.replugin), which no registry serves: the
 * configuration the app hands the host when it attaches it.
 */
package com.qihoo360.replugin;

public class PluginConfig {
    private PluginCallbacks callbacks;

    public void setCallbacks(PluginCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}

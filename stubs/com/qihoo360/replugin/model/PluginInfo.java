/*
 * Part of the stand-in for the plug-in host (com.qihoo360.replugin), which no registry serves: what
 * the host knows of one installed plug-in.
 */
package com.qihoo360.replugin.model;

public class PluginInfo {
    private final String name;
    private final int version;

    public PluginInfo(String name, int version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }
}

package com.dralerio.droidplugin.pm;

import android.content.pm.ComponentInfo;

/**
 * A clone's component as the stub selection sees it: the process it runs in, its package and its
 * class.
 */
public class ComponentKey {
    public String processName;
    public String packageName;
    public String className;

    public ComponentKey() {
    }

    public ComponentKey(ComponentInfo info) {
        this.processName = info.processName;
        this.packageName = info.packageName;
        this.className = info.name;
    }

    @Override
    public String toString() {
        return processName + "/" + packageName + "/" + className;
    }
}

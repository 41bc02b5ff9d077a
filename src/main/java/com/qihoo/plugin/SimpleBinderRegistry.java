/*
 * Holds binders in memory, keyed by name and then by version, one binder per pair, in a
 * process-wide singleton created on first use. Unlike BinderRegistry there is no default version:
 * an empty key or version makes lookups return null and makes puts or removes do nothing.
 */
package com.qihoo.plugin;

import android.os.IBinder;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用来处理main进程的binder注册和获取
 */
public class SimpleBinderRegistry {
    public final Map<String, Map<String, IBinder>> binders = new HashMap<>();
    public static SimpleBinderRegistry instance;

    /**
     * Synchronized so that two threads cannot create separate instances.
     */
    public static synchronized SimpleBinderRegistry getInstance() {
        if (instance == null) {
            instance = new SimpleBinderRegistry();
        }
        return instance;
    }

    /**
     * 根据建值获取binder
     *
     * @param key
     * @param version
     */
    public synchronized IBinder getBinder(String key, String version) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(version)) {
            return null;
        }
        Map<String, IBinder> versionMap = binders.get(key);
        if (versionMap != null) {
            return versionMap.get(version);
        }
        return null;
    }


    /**
     * 放置binder
     *
     * @param key
     * @param version
     * @param binder
     */
    public synchronized void putBinder(String key, String version, IBinder binder) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(version) || binder == null) {
            return;
        }
        Map<String, IBinder> versionMap = binders.get(key);
        if (versionMap == null) {
            versionMap = new HashMap<>();
            binders.put(key, versionMap);
        }
        // A second put for the same key and version replaces the earlier binder.
        versionMap.put(version, binder);
    }

    /***
     * 删除指定版本下的binder
     *
     * @param key
     * @param version
     */
    public synchronized void removeBinder(String key, String version) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(version)) {
            return;
        }
        Map<String, IBinder> versionMap = binders.get(key);
        if (versionMap != null) {
            // The key's inner map is kept even when it becomes empty.
            versionMap.remove(version);
        }
    }

}

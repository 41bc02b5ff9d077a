/*
 * Stand-in for the plug-in host the app attaches (com.qihoo360.replugin.RePlugin), which no registry
 * serves. It is a plain stand-in: it holds no plug-ins (each lookup answers "none", so each caller's
 * no-plug-in branch runs; of a plug-in's binders only the pay plug-in's stand-in answers, see
 * com.bralemex.mspay.MsPayBridgeStandIn), keeps the global binders registered with it, and takes the application
 * lifecycle under the names its callers use (the nested class a).
 */
package com.qihoo360.replugin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;

import com.qihoo360.replugin.model.PluginInfo;

import java.util.HashMap;
import java.util.Map;

public class RePlugin {
    private static final String TAG = "RePlugin";
    private static final Map<String, IBinder> globalBinders = new HashMap<>();

    /** The host's application lifecycle. */
    public static class a {
        static Application application;
        static PluginConfig config;
        static boolean created;

        /** Attaches the host to the application with the app's configuration; a new host holds no binders yet. */
        public static void a(Application app, PluginConfig pluginConfig) {
            synchronized (RePlugin.class) {
                globalBinders.clear();
            }
            application = app;
            config = pluginConfig;
            Log.d(TAG, "host attached to " + app.getPackageName());
        }

        /** The application was created. */
        public static void a() {
            created = true;
        }

        /** The host is released. */
        public static void b() {
            created = false;
        }

        public static void a(int level) {
            Log.d(TAG, "trim memory " + level + "; no plug-in to trim");
        }

        public static void a(Configuration newConfig) {
            Log.d(TAG, "configuration changed; no plug-in to tell");
        }
    }

    public static synchronized boolean registerGlobalBinder(String name, IBinder binder) {
        globalBinders.put(name, binder);
        return true;
    }

    /** This host has no other process to wait for, so the binder is registered at once. */
    public static boolean registerGlobalBinderDelayed(String name, IBinder binder) {
        return registerGlobalBinder(name, binder);
    }

    public static synchronized IBinder getGlobalBinder(String name) {
        return globalBinders.get(name);
    }

    /** -1: no such plug-in is installed. */
    public static int getPluginVersion(String name) {
        return -1;
    }

    public static PluginInfo getPluginInfo(String name) {
        return null;
    }

    /** This host installs no plug-ins: null, as for a failed install. */
    public static PluginInfo install(String path) {
        Log.d(TAG, "install " + path + ": this host holds no plug-ins");
        return null;
    }

    /** A binder that a plug-in exports under the name; only the pay plug-in's stand-in has one. */
    public static IBinder fetchBinder(String plugin, String name) {
        if ("mspay".equals(plugin) && "MSPayBridgeJoint".equals(name)) {
            return new com.bralemex.mspay.MsPayBridgeStandIn();
        }
        return null;
    }

    public static Intent createIntent(String plugin, String className) {
        return new Intent().setComponent(new ComponentName(plugin, className));
    }

    /** No plug-in activity can start here: false, as for a missing plug-in. */
    public static boolean startActivity(Context context, Intent intent) {
        Log.d(TAG, "start " + intent.getComponent() + ": this host holds no plug-ins");
        return false;
    }

    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        return startActivity(activity, intent);
    }
}

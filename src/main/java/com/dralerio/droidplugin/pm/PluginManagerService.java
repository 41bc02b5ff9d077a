package com.dralerio.droidplugin.pm;

import android.content.Context;

import com.dralerio.helper.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The engine's server in the core process; CoreService hands it out as its binder.
 */
public class PluginManagerService extends IPluginManager.Stub {
    private static final String TAG = "PluginManagerService";
    private static PluginManagerService sInstance;

    private final Context context;
    /** The user that each stub process was started for, by process name. */
    private final Map<String, Integer> stubProcessUsers = new HashMap<>();
    /** The packages whose Application has attached in a stub process, by user. */
    private final Map<Integer, Set<String>> attachedPackages = new HashMap<>();

    private PluginManagerService(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new PluginManagerService(context);
            Log.i(TAG, "server started in %s", context.getPackageName());
        }
    }

    public static PluginManagerService getInstance() {
        return sInstance;
    }

    /**
     * Records the user that a stub process is started for, when its stub is handed out.
     */
    public synchronized void setStubProcessUser(String processName, int userId) {
        stubProcessUsers.put(processName, userId);
    }

    /**
     * The user recorded for a stub process, or -1 when none is.
     */
    public synchronized int getUserIdForProcess(String processName) {
        Integer userId = stubProcessUsers.get(processName);
        return userId != null ? userId : -1;
    }

    @Override
    public synchronized void notifyApplicationAttached(String packageName, String processPackageName, int userId) {
        Set<String> packages = attachedPackages.get(userId);
        if (packages == null) {
            packages = new HashSet<>();
            attachedPackages.put(userId, packages);
        }
        packages.add(packageName);
        Log.i(TAG, "application %s (%s) attached for user %d", packageName, processPackageName, userId);
    }

    public synchronized boolean isApplicationAttached(String packageName, int userId) {
        Set<String> packages = attachedPackages.get(userId);
        return packages != null && packages.contains(packageName);
    }
}

package com.dralerio.droidplugin.pm;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.core.CoreProvider;

/**
 * The client of the engine's server: it reaches PluginManagerService in the core process through
 * CoreProvider and calls it over its binder.
 */
public class PluginPackageManager {
    private static final PluginPackageManager sInstance = new PluginPackageManager();
    private IPluginManager server;

    public static PluginPackageManager getInstance() {
        return sInstance;
    }

    private synchronized IPluginManager getServer() {
        if (server == null || !server.asBinder().isBinderAlive()) {
            Bundle result = PluginApplication.getAppContext().getContentResolver()
                    .call(CoreProvider.serverUri, CoreProvider.METHOD_GET_SERVER, null, null);
            IBinder binder = result != null ? result.getBinder(CoreProvider.EXTRA_BINDER) : null;
            server = IPluginManager.Stub.asInterface(binder);
        }
        if (server == null) {
            throw new IllegalStateException("the engine's server is not running");
        }
        return server;
    }

    public void notifyApplicationAttached(String packageName, String processPackageName, int userId) throws RemoteException {
        getServer().notifyApplicationAttached(packageName, processPackageName, userId);
    }
}

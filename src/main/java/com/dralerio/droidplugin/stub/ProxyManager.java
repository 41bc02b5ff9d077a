package com.dralerio.droidplugin.stub;

import android.content.ContentProviderClient;

import com.dralerio.droidplugin.PluginApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The clients of the providers that run in this process, by authority, kept for the server's
 * calls that ask for a provider's binder.
 */
public class ProxyManager {
    private static final ProxyManager sInstance = new ProxyManager();
    private final Map<String, ContentProviderClient> clients = new HashMap<>();

    public static ProxyManager getProxyInstance() {
        return sInstance;
    }

    /**
     * The client of the provider under that authority, or null when none is there.
     */
    public synchronized ContentProviderClient getContentProviderClient(String authority) {
        ContentProviderClient client = clients.get(authority);
        if (client == null) {
            client = PluginApplication.getAppContext().getContentResolver().acquireContentProviderClient(authority);
            if (client != null) {
                clients.put(authority, client);
            }
        }
        return client;
    }
}
